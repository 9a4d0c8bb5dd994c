/*
 * Unit test of ProviderManager's routing: from items to view providers, and from view types back
 * to providers. It uses Prefix providers that claim strings by prefix, and runs on the plain JVM
 * without the Robolectric runner.
 */
package com.valratra.im.uikit.base.provider;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valratra.im.uikit.interfaces.IViewProvider;

import org.junit.Test;

import java.util.Arrays;

public class ProviderManagerTest {

    /** Claims the strings that start with its prefix. */
    static class Prefix extends DefaultProvider<Object> {
        final String prefix;

        Prefix(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean isItemViewType(Object item) {
            // Items must be Strings; anything else throws ClassCastException.
            return ((String) item).startsWith(prefix);
        }
    }

    /** The first provider that claims an item wins, else the default; a view type leads back to its provider. */
    @Test
    public void firstClaimantElseDefault() {
        Prefix a = new Prefix("a");
        Prefix ab = new Prefix("ab");
        ProviderManager<Object> manager = new ProviderManager<>(Arrays.<IViewProvider<Object>>asList(a, ab));
        // Both providers claim "abc", and a comes first in the list, so a wins.
        assertSame(a, manager.getProvider("abc"));
        // The test expects a's view type plus one to lead to ab, the next provider in the list, so
        // view types follow list position.
        assertSame(ab, manager.getProvider(manager.getItemViewType("abc") + 1));
        // No provider claims "zz", so the manager falls back to its default provider.
        assertTrue(manager.getProvider("zz") instanceof DefaultProvider);

        // A Prefix with "" claims every string. Here it serves only as the default and is not in
        // the list.
        Prefix fallback = new Prefix("");
        manager.setDefaultProvider(fallback);
        // The unclaimed item's view type now leads to the new default.
        assertSame(fallback, manager.getProvider(manager.getItemViewType("zz")));
    }
}
