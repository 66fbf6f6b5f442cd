/*
 * Tests NsdDiscovery's static calls against Robolectric's NsdManager shadow and reads what reached
 * Unity from the log under UnityPlayer.TAG. Found services of the requested type are resolved one
 * at a time, and other types get no resolve. Each resolved or lost service is reported as
 * name|host|port, and the start and stop of discovery carry the service type.
 */
package com.prisazo.AI.mengbaoqiyuji.Nsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import com.prisazo.AI.mengbaoqiyuji.MainUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NsdDiscoveryTest {

    private static NsdServiceInfo service(String name, String type) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(type);
        return info;
    }

    private static NsdServiceInfo resolved(String name, int port) throws Exception {
        NsdServiceInfo info = service(name, "_sensor._tcp.");
        info.setHost(InetAddress.getByName("127.0.0.1"));
        info.setPort(port);
        return info;
    }

    @Test
    public void foundServicesOfTheTypeAreResolvedAndReportedToUnity() throws Exception {
        Activity game = Robolectric.buildActivity(MainUnityActivity.class).setup().get();
        ShadowNsdManager nsd = shadowOf((NsdManager) game.getSystemService(Context.NSD_SERVICE));

        NsdDiscovery.discoverServices("_sensor._tcp.");
        // The shadow keeps discovery listeners by service type; the first one is the listener
        // NsdDiscovery registered.
        NsdManager.DiscoveryListener discovery = nsd.getDiscoveryListeners("_sensor._tcp.").get(0);
        NsdServiceInfo sensor = service("sensor-1", "_sensor._tcp.");
        NsdServiceInfo printer = service("printer", "_ipp._tcp.");
        NsdServiceInfo second = service("sensor-2", "_sensor._tcp.");
        discovery.onServiceFound(sensor);
        discovery.onServiceFound(printer);
        discovery.onServiceFound(second);
        // The printer's type differs from the one being discovered, so no resolve listener exists
        // for it.
        assertNull(nsd.getResolveListeners(printer));
        // One resolve runs at a time: the second sensor's waits for the first one's.
        nsd.getResolveListeners(second).get(0).onResolveFailed(second, NsdManager.FAILURE_ALREADY_ACTIVE);
        nsd.getResolveListeners(sensor).get(0).onServiceResolved(resolved("sensor-1", 9000));
        // The retry registered a second listener for the same service, and that one, get(1),
        // succeeds.
        nsd.getResolveListeners(second).get(1).onServiceResolved(resolved("sensor-2", 9001));
        // A lost service is reported with the lost info's host and port, null and 0 here because
        // that info was never resolved.
        discovery.onServiceLost(sensor);
        NsdDiscovery.stopDiscoverServices();
        // Idling runs whatever was posted to the main looper before the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG).stream()
                .map(item -> item.msg).collect(Collectors.toList());
        assertEquals(List.of(
                "NativeNsdAPI.onDiscoveryStarted: _sensor._tcp.",
                "NativeNsdAPI.onServiceResolved: sensor-1|/127.0.0.1|9000",
                "NativeNsdAPI.onServiceResolved: sensor-2|/127.0.0.1|9001",
                "NativeNsdAPI.onServiceLost: sensor-1|null|0",
                "NativeNsdAPI.onDiscoveryStopped: _sensor._tcp."), messages);
    }
}
