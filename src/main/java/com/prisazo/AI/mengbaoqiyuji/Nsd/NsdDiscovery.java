/*
 * Bridges Android network service discovery to Unity: static methods start and stop discovery, and
 * every callback is forwarded as a string message to one Unity game object. The listener instance,
 * the NsdManager and the service type are static and shared. The manager is set only by the
 * constructor, which discoverServices calls on its first run, so stopDiscoverServices does nothing
 * before that. Found services whose type matches are resolved one at a time: a resolve refused
 * because another is active is queued, and each finished resolve starts the next queued one.
 */
package com.prisazo.AI.mengbaoqiyuji.Nsd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import com.prisazo.AI.mengbaoqiyuji.OverrideUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * NSD Discovery class used to discover devices on the local network
 */

public class NsdDiscovery implements NsdManager.DiscoveryListener {

    /**
     * Unity object that receives every UnitySendMessage call in this class.
     */
    private final String gameObjectName = "NativeNsdAPI";
    /**
     * Replaced by each discoverServices call. onServiceFound compares found types against it with
     * exact string equality.
     */
    public static String mServiceType = "_sensor._tcp.";
    private static NsdManager.DiscoveryListener discoveryListener;
    private static NsdManager mNsdManager;
    /**
     * Services refused because another resolve was running; each is resolved again, one at a time,
     * when a resolve ends.
     */
    private static final Queue<NsdServiceInfo> pendingResolves = new ConcurrentLinkedQueue<>();

    NsdDiscovery(Context context) {
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    public static void discoverServices(String serviceType) {
        Log.e("NSD", "Discovery discoverServices: " + serviceType);
        mServiceType = serviceType;
        // The listener is created once, with the Unity activity instance as context, and every
        // later call reuses it.
        if (discoveryListener == null)
            discoveryListener = new NsdDiscovery(OverrideUnityActivity.instance);

        mNsdManager.discoverServices(mServiceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    public static void stopDiscoverServices()
    {
        Log.e("NSD", "Discovery stopDiscoverServices");
        if (discoveryListener != null)
            mNsdManager.stopServiceDiscovery(discoveryListener);
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Log.e("NSD", "Discovery start failed: Error code: " + errorCode);
        UnityPlayer.UnitySendMessage(gameObjectName, "onStartDiscoveryFailed", String.valueOf(errorCode));
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Log.e("NSD", "Discovery stop failed: Error code: " + errorCode);
        UnityPlayer.UnitySendMessage(gameObjectName, "onStopDiscoveryFailed", String.valueOf(errorCode));
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
        Log.d("NSD", "Service discovery started");
        UnityPlayer.UnitySendMessage(gameObjectName, "onDiscoveryStarted", serviceType);
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        Log.d("NSD", "Discovery stopped: " + serviceType);
        UnityPlayer.UnitySendMessage(gameObjectName, "onDiscoveryStopped", serviceType);
    }

    @Override
    public void onServiceFound(NsdServiceInfo service) {
        Log.d("NSD", "Service discovery success " + service);
        // Services of any other type are only logged, never resolved or reported.
        if (!service.getServiceType().equals(mServiceType)) {
            Log.d("NSD", "Unknown Service Type: " + service.getServiceType());
        } else {
            mNsdManager.resolveService(service, new ResolveListener());
        }
    }

    @Override
    public void onServiceLost(NsdServiceInfo service) {
        Log.e("NSD", "service lost" + service);
        // The payload is the name, host and port joined by '|', with the host in its InetAddress
        // string form.
        UnityPlayer.UnitySendMessage(gameObjectName, "onServiceLost", service.getServiceName() + "|" + service.getHost() + "|" + service.getPort());
    }

    /**
     * Resolve listener used to get further information of devices
     */
    private class ResolveListener implements NsdManager.ResolveListener {

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            // Resolve failures are logged, Unity is never told about them. A service refused
            // because another resolve is running waits in pendingResolves.
            Log.e("NSD", "Resolve failed" + errorCode);
            // Only an already-active refusal keeps the service. Any other failure drops it and
            // moves on to the queue.
            if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
                pendingResolves.add(serviceInfo);
            } else {
                resolveNext();
            }
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            Log.d("NSD", "Resolve Succeeded. " + serviceInfo);
            UnityPlayer.UnitySendMessage(gameObjectName, "onServiceResolved", serviceInfo.getServiceName() + "|" + serviceInfo.getHost() + "|" + serviceInfo.getPort());
            // Starting the next queued resolve here keeps the queue draining one service at a
            // time.
            resolveNext();
        }

        private void resolveNext() {
            // poll returns null when the queue is empty, which ends the chain until another
            // refusal is queued.
            NsdServiceInfo next = pendingResolves.poll();
            if (next != null) {
                mNsdManager.resolveService(next, new ResolveListener());
            }
        }
    }
}
