/*
 * Checks the IEmulatorCheck and ITelephony binder interfaces by sending calls through each
 * Stub.Proxy to a local Stub, so arguments and results pass through transact and onTransact. Two
 * anonymous services record calls in a shared list or echo their arguments back. One test covers
 * the process-wide default implementation, which is static, and clears it afterwards so later
 * tests start without a default. Another test checks that asInterface returns null for null and
 * the stub itself for a local stub.
 */
package aidl.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderInterfacesTest {

    /**
     * Filled by emulatorService.reportEmulator, so assertions can see the call reached the
     * service. JUnit makes a new instance for each test, so the list starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    private final IEmulatorCheck.Stub emulatorService = new IEmulatorCheck.Stub() {
        @Override public boolean isEmulator() { return true; }
        @Override public void reportEmulator() { calls.add("reportEmulator"); }
    };

    private final ITelephony.Stub telephonyService = new ITelephony.Stub() {
        @Override public String queryValue(String key) { return "value:" + key; }
        // Joining with "|" makes argument order visible: swapped key and def would show
        // "460|mcc|7" instead of "mcc|460|7".
        @Override public String queryValueWithDefault(String key, String def, int drawableId) {
            return key + "|" + def + "|" + drawableId;
        }
    };

    @Test
    public void emulatorCheckCallsReachTheServiceThroughTheProxy() throws Exception {
        IEmulatorCheck proxy = new IEmulatorCheck.Stub.Proxy(emulatorService);
        assertTrue(proxy.isEmulator());
        proxy.reportEmulator();
        assertEquals(List.of("reportEmulator"), calls);
    }

    @Test
    public void telephonyQueriesArriveWithTheirArgumentsInOrder() throws Exception {
        ITelephony proxy = new ITelephony.Stub.Proxy(telephonyService);
        assertEquals("value:imei", proxy.queryValue("imei"));
        assertEquals("mcc|460|7", proxy.queryValueWithDefault("mcc", "460", 7));
    }

    @Test
    public void unhandledCodesFallBackToTheDefaultSetOnlyOnce() throws Exception {
        // A plain Binder handles none of the interfaces' codes.
        try {
            // Null is refused with false and leaves nothing set, so the next call with a real
            // service still succeeds.
            assertFalse(IEmulatorCheck.Stub.setDefaultImpl(null));
            assertTrue(IEmulatorCheck.Stub.setDefaultImpl(emulatorService));
            // The plain Binder leaves the call unhandled, so the proxy falls back to the default
            // and returns emulatorService's true.
            assertTrue(new IEmulatorCheck.Stub.Proxy(new Binder()).isEmulator());
            new IEmulatorCheck.Stub.Proxy(new Binder()).reportEmulator();
            assertEquals(List.of("reportEmulator"), calls);
            assertTrue(ITelephony.Stub.setDefaultImpl(telephonyService));
            // The same fallback passes all three arguments on in order to the default service.
            assertEquals("a|b|3", new ITelephony.Stub.Proxy(new Binder()).queryValueWithDefault("a", "b", 3));
            try {
                // Once a default is set, any second setting throws, whatever implementation is
                // given.
                ITelephony.Stub.setDefaultImpl(new ITelephony.Default());
                fail("second setDefaultImpl");
            } catch (IllegalStateException expected) {
            }
            try {
                // Even null throws now, unlike the first call above, because a default already
                // exists.
                IEmulatorCheck.Stub.setDefaultImpl(null);
                fail("second setDefaultImpl");
            } catch (IllegalStateException expected) {
            }
        } finally {
            // setDefaultImpl cannot unset a default, so the static field is cleared directly. This
            // keeps later tests from hitting the fallback.
            IEmulatorCheck.Stub.Proxy.sDefaultImpl = null;
            ITelephony.Stub.Proxy.sDefaultImpl = null;
        }
    }

    @Test
    public void asInterfaceGivesNullForNullAndTheLocalStubItself() {
        // For a Stub in the same process, asInterface returns the Stub itself with no Proxy
        // involved. That is why the other tests build the Proxy directly.
        assertNull(IEmulatorCheck.Stub.asInterface(null));
        assertNull(ITelephony.Stub.asInterface(null));
        assertSame(emulatorService, IEmulatorCheck.Stub.asInterface(emulatorService));
        assertSame(telephonyService, ITelephony.Stub.asInterface(telephonyService));
    }
}
