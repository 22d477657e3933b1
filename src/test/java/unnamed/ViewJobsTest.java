/*
 * Exercises the view-side helpers under Robolectric: ViewState's pre-draw hold, TextViewRef's
 * attributes through its TextViewHelper, the color state list cache and drawable lookup of
 * ThemedResources, and UpdateDownloader's typeface application. Typeface changes are checked on a
 * detached view, where they apply at once, and on an attached one, where they wait for the main
 * looper to run posted work.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewTreeObserver;
import java.lang.ref.WeakReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyTypeface;

@RunWith(RobolectricTestRunner.class)
public class ViewJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private TextViewRef newView() {
        return new TextViewRef(context, null);
    }

    @Test
    public void preDrawListenerHoldsDrawingUntilReady() {
        TextViewRef view = newView();
        ViewState state = new ViewState();
        state.holdDrawing(view, "request");
        ViewTreeObserver observer = view.getViewTreeObserver();

        // dispatchOnPreDraw returns true when a listener cancels the pass; while drawReady is
        // false the listener cancels every pass and stays registered.
        assertTrue("draw pass cancelled", observer.dispatchOnPreDraw());
        assertTrue("listener stays", observer.dispatchOnPreDraw());

        // Once the flag is set the listener lets the pass through, drops the pending request and
        // unregisters itself, so clearing the flag again cancels nothing.
        state.drawReady = true;
        assertFalse(observer.dispatchOnPreDraw());
        assertNull(state.pendingRequest);
        state.drawReady = false;
        assertFalse("listener removed", observer.dispatchOnPreDraw());
    }

    @Test
    public void textViewAppliesAllCapsAndEnabledState() {
        TextViewRef lower = new TextViewRef(context,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.textAllCaps, "false").build());
        assertFalse(lower.isAllCaps());
        TextViewRef plain = newView();
        assertTrue(plain.isAllCaps());

        plain.helper.setEnabledState(false);
        assertFalse(plain.isEnabled());
    }

    @Test
    public void colorStateListsAreCachedPerConfiguration() {
        int id = android.R.color.primary_text_dark;
        ColorStateList first = ThemedResources.getColorStateList(context, id);
        assertTrue(first.isStateful());
        // The second call gives back the cached instance for the same resources, theme and
        // configuration.
        assertSame(first, ThemedResources.getColorStateList(context, id));
        // Landscape changes the configuration, so the stored copy no longer matches and a
        // different instance comes back.
        RuntimeEnvironment.setQualifiers("+land");
        assertNotSame(first, ThemedResources.getColorStateList(context, id));
    }

    @Test
    public void plainColorsComeFromTheFrameworkUncached() {
        int id = android.R.color.black;
        assertEquals(Color.BLACK, ThemedResources.getColorStateList(context, id).getDefaultColor());
        // A fresh key finds the cache's entry, since ResourcesKey compares resources and theme by
        // equals.
        ResourcesKey key = new ResourcesKey(context.getResources(), context.getTheme());
        // The cache may hold no array for this key, or one without this id.
        assertTrue(ResourcesCompatCache.CACHE.get(key) == null || ResourcesCompatCache.CACHE.get(key).get(id) == null);
    }

    @Test
    public void getDrawableGivesTheDrawableOfAnId() {
        // A plain color resource resolves to a ColorDrawable of that color.
        ColorDrawable drawable = (ColorDrawable) ThemedResources.getDrawable(context, android.R.color.white);
        assertEquals(Color.WHITE, drawable.getColor());
    }

    private static AsyncFontHelper request(boolean resolved) {
        AsyncFontHelper helper = new AsyncFontHelper();
        helper.resolved = resolved;
        return helper;
    }

    /** Robolectric's typefaces keep no italic flag, so the weight and italic asked for are kept here. */
    @Implements(Typeface.class)
    public static class ShadowWeightedTypeface extends ShadowLegacyTypeface {
        /**
         * Static, so each create call overwrites the last; the second request below reads only its
         * own values.
         */
        static int weight;
        static boolean italic;

        @Implementation
        protected static Typeface create(Typeface family, int weight, boolean italic) {
            ShadowWeightedTypeface.weight = weight;
            ShadowWeightedTypeface.italic = italic;
            return ShadowLegacyTypeface.create(family, weight, italic);
        }
    }

    @Test
    @Config(shadows = ShadowWeightedTypeface.class)
    public void applyTypefaceSetsWeightAndItalicOnADetachedView() {
        TextViewRef view = newView();
        AsyncFontHelper helper = request(true);
        // The view is detached, so the new typeface is set at once and matches the one stored in
        // the helper.
        new UpdateDownloader(helper, 700, Typeface.ITALIC, new WeakReference<>(view)).applyTypeface(Typeface.SANS_SERIF);
        assertSame(helper.typeface, view.getTypeface());
        assertEquals(700, ShadowWeightedTypeface.weight);
        assertTrue(ShadowWeightedTypeface.italic);

        // BOLD has no italic bit, so italic comes out false.
        new UpdateDownloader(helper, 400, Typeface.BOLD, new WeakReference<>(view)).applyTypeface(Typeface.SANS_SERIF);
        assertFalse(ShadowWeightedTypeface.italic);
    }

    @Test
    public void applyTypefaceReachesAnAttachedViewThroughTheLooper() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewRef view = newView();
        activity.setContentView(view);
        // Idling lets the activity attach the view before the typeface is applied.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isAttachedToWindow());

        new UpdateDownloader(request(true), -1, 0, new WeakReference<>(view)).applyTypeface(Typeface.MONOSPACE);
        // On an attached view the change is posted, so nothing shows until the looper runs it.
        assertNotSame(Typeface.MONOSPACE, view.getTypeface());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Typeface.MONOSPACE, view.getTypeface());
    }

    @Test
    public void unresolvedRequestChangesNothing() {
        TextViewRef view = newView();
        Typeface before = view.getTypeface();
        AsyncFontHelper helper = request(false);
        // With the request unresolved, neither the view nor the helper's typeface changes.
        new UpdateDownloader(helper, -1, 0, new WeakReference<>(view)).applyTypeface(Typeface.MONOSPACE);
        assertSame(before, view.getTypeface());
        assertNull(helper.typeface);
    }

    @Test
    public void postUpdateCallbackAppliesTheHeldTypeface() {
        TextViewRef view = newView();
        AsyncFontHelper helper = request(true);
        helper.typeface = Typeface.SERIF;
        // The callback is posted to the main looper and applies the typeface the request already
        // holds.
        new UpdateDownloader(helper, -1, 0, new WeakReference<>(view)).postUpdateCallback();
        assertNotSame(Typeface.SERIF, view.getTypeface());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Typeface.SERIF, view.getTypeface());
    }
}
