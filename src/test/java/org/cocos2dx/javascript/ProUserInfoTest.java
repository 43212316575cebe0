/*
 * Checks that ProUserInfo stores the openid as given and the two tokens as AESUtils ciphertext
 * under different key texts, and that removing the info leaves nothing.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProUserInfoTest {
    @Test
    public void savesTokensEncryptedReadsThemAndClears() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ProUserInfo.saveProUserInfo(context, "openid-1", "access-1", "refresh-1"));
        Properties info = ProUserInfo.getProObject(context);
        assertEquals("openid-1", info.getProperty("openid"));
        // Each token is compared with the same encryption done here, which matches because encrypt
        // uses ECB with no IV or salt, so equal key text and plain text give equal output.
        assertEquals(AESUtils.encrypt("access_tokenAESU", "access-1"), info.getProperty("access_token"));
        assertEquals(AESUtils.encrypt("refresh_tokenAESU", "refresh-1"), info.getProperty("refresh_token"));
        assertNotEquals("access-1", info.getProperty("access_token"));
        // Different key texts give different ciphertext for the same token.
        assertNotEquals(info.getProperty("access_token"), AESUtils.encrypt("refresh_tokenAESU", "access-1"));

        assertTrue(ProUserInfo.removeProUserInfo(context));
        assertTrue(ProUserInfo.getProObject(context).isEmpty());
    }
}
