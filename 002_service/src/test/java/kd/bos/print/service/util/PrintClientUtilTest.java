/*
 * Tests the heartbeat tracking of print clients in the CachePrtRegion cache. Entries are keyed
 * pclient_beat_ plus the account id, with one field per service holding the beat time in
 * milliseconds.
 */
package kd.bos.print.service.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.host.Settings;
import kd.bos.host.db.Store;
import kd.bos.svc.acl.AclAdapter;

class PrintClientUtilTest {

    private final DistributeSessionlessCache cache = AclAdapter.getCacheService().getDistributeSessionlessCache("CachePrtRegion");

    @BeforeEach
    void reset() {
        Store.reset();
    }

    @Test
    void heartbeatIsKeptPerAccountAndGoneAfterTwoPeriods() {
        PrintClientUtil.doHeartBeatOld("100001", "SVC_NOW");
        // These beats are 121 seconds old, which the test treats as past two periods. 300 is the
        // timeout given to the cache entry.
        String old = String.valueOf(System.currentTimeMillis() - 121_000);
        cache.put("pclient_beat_100001", "SVC_OLD", old, 300);
        cache.put("pclient_beat_100001", "SVC_OLD2", old, 300);

        assertTrue(PrintClientUtil.clientIsOnline("SVC_NOW", "B"));
        assertFalse(PrintClientUtil.clientIsOnline("SVC_OLD", "B"));
        assertTrue(PrintClientUtil.getAllOnlineService().contains("SVC_NOW"));
        assertFalse(PrintClientUtil.getAllOnlineService().contains("SVC_OLD2"));
        // Listing online services also removes the stale beat from the cache.
        assertNull(cache.get("pclient_beat_100001", "SVC_OLD2"));

        // Under another account the same service is not online, because beats are kept per
        // account.
        Settings.put("account", "200002");
        try {
            assertFalse(PrintClientUtil.clientIsOnline("SVC_NOW", "B"));
        } finally {
            Settings.put("account", null);
        }
    }
}
