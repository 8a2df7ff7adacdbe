/*
 * Checks three rules shared by several screens: the local cache keyed by string, parsing of a pay
 * result string, and an RSA order signature made by SignUtils. The cache test stores under one key
 * twice and expects the later value. The signature test makes a fresh 1024-bit key pair and
 * verifies with SHA1withRSA.
 */
package social.ibananas.cn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import social.ibananas.cn.db.LocalCache;
import social.ibananas.cn.db.MeCacheBusiness;
import social.ibananas.cn.entity.PayResult;

/** Rules the lists' cache and the pay flow rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    @Test
    public void cacheGivesBackWhatWasStoredUnderAKeyAndNullForNone() {
        MeCacheBusiness cache = MeCacheBusiness.getInstance(RuntimeEnvironment.getApplication());
        // Before anything is stored the lookup gives null, not an empty entry.
        assertNull(cache.queryBykey("feed"));

        LocalCache entry = new LocalCache();
        entry.setKey("feed");
        entry.setResult("[1]");
        cache.createOrUpdate(entry);
        entry.setResult("[1,2]");
        // The second createOrUpdate with the same key replaces the value instead of adding a
        // second entry.
        cache.createOrUpdate(entry);

        assertEquals("[1,2]", cache.queryBykey("feed").getResult());
    }

    @Test
    public void payResultReadsTheResultStatus() {
        // The parser takes each field's text from between the braces, so result gives the inner
        // text without its braces.
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"7\"&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("out_trade_no=\"7\"&success=\"true\"", paid.getResult());
        // Another status, here 6001, is read the same way even when memo holds text and result is
        // empty.
        assertEquals("6001", new PayResult("resultStatus={6001};memo={用户取消};result={}").getResultStatus());
    }

    @Test
    public void signatureVerifiesWithThePublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String order = "partner=\"2088\"&total_fee=\"9.90\"";

        // The private key goes in as Base64 without line breaks, and the returned signature is
        // Base64 too.
        String sign = SignUtils.sign(order, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));

        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(order.getBytes("UTF-8"));
        // The check only passes if SignUtils signs the UTF-8 bytes of the order with SHA1withRSA.
        assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
    }
}
