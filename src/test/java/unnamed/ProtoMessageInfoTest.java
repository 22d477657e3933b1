package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProtoMessageInfoTest {
    private static ProtoMessageInfo info(String info) {
        return new ProtoMessageInfo(new MessageImpl() { }, info, new Object[0]);
    }

    @Test
    public void readsFlagsAndSyntax() {
        assertEquals(5, info("\u0005rest").flags);
        assertEquals(SyntaxKind.PROTO2, info("\u0005").getSyntax());

        ProtoMessageInfo multiChar = info("\uE001\u0002rest");
        assertEquals(16385, multiChar.flags);
        assertEquals(SyntaxKind.PROTO2, multiChar.getSyntax());

        assertEquals(SyntaxKind.EDITIONS, info("\u0004").getSyntax());
        assertEquals(SyntaxKind.PROTO3, info("\u0002").getSyntax());
    }
}
