/*
 * Checks TradeModel's starting fields, and how getChannelType picks "1" or "2" from
 * pluginInfo.type.
 */
package com.unionpay.mobile.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TradeModelTest {
    @Test
    public void newTradeStartsWithDefaultsAndChannelFollowsPluginType() {
        TradeModel trade = new TradeModel();
        assertEquals("1.8", trade.version);
        assertEquals("0", trade.payType);
        assertNull(trade.transactionId);
        assertTrue(trade.paymentList.isEmpty());
        assertEquals("1", trade.getChannelType());
        // Types 2 and 3 give "2", and types 1 and 4 give "1".
        for (int type = 1; type <= 4; type++) {
            trade.pluginInfo.type = type;
            assertEquals(type == 2 || type == 3 ? "2" : "1", trade.getChannelType());
        }
        // A null pluginInfo also gives "1" instead of failing.
        trade.pluginInfo = null;
        assertEquals("1", trade.getChannelType());
    }
}
