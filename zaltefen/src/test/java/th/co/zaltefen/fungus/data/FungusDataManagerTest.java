// Covers FungusDataManager storing and restoring the session, key and rule, and clearAllData by the logout rule.
package th.co.zaltefen.fungus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import th.co.zaltefen.fungus.constance.ConstancePantryHandShake;
import th.co.zaltefen.utils.Hex;

@RunWith(RobolectricTestRunner.class)
public class FungusDataManagerTest {

	/**
	 * A fixed key whose hex string must come back unchanged after a store and restore round trip.
	 */
	private static final byte[] KEY = { 0x00, 0x7f, (byte) 0x80, (byte) 0xff, 0x12, (byte) 0xab, 0x0c, (byte) 0xd0 };

	private Context context;

	@Before
	public void setUp() {
		// The Robolectric application context supplies the storage that FungusDataManager writes
		// and reads.
		context = RuntimeEnvironment.getApplication();
		// ApiGwData, FungusCacheData and FungusParameter are singletons that outlive a single
		// test, so they are reset both before and after each one.
		reset();
	}

	@After
	public void tearDown() {
		reset();
	}

	@Test
	public void storedSessionKeyAndRuleComeBackOnRestore() throws Exception {
		// Taken before storing, so it can serve as the lower bound of the restored expiry.
		long before = System.currentTimeMillis();
		storeSession("P1");

		// In-memory state is wiped and the expiry is set to zero, so anything seen afterwards must
		// have come from restore.
		ApiGwData.getInstance().clearSession();
		FungusCacheData.getInstance().setLastExpireIn(0);
		FungusDataManager.restoreApiGwData(context);
		FungusDataManager.restoreUserData(context);

		ApiGwData data = ApiGwData.getInstance();
		assertEquals(Hex.getHexString(KEY), data.getHexApiGwKey());
		assertEquals("0123456789abcdef", data.getApiGwIv());
		assertEquals("S1", data.getFungusHeader().getSessionId());
		assertEquals("a=1;b=2", data.getFungusHeader().getCookie());
		assertEquals("U1", data.getFungusHeader().getUserId());
		assertEquals("AUTH", data.getAuthCode());
		assertEquals("P1", data.getPrivateId());
		assertEquals("PUB", data.getPublicIdFromApiGw());
		assertEquals("CRED", data.getCredentialFromApiGw());
		assertTrue(data.getRule().getRuleLogout("forcelogout").isDeleteprivateId());
		assertEquals("OTHERWISE", data.getRule().getCurrentNetwork());
		long expireIn = FungusCacheData.getInstance().getLastExpireIn();
		// The expiry is restored as an absolute time in milliseconds: for an expireIn of 3600 s,
		// the store time plus 3 610 000, which is 10 s more than the expireIn itself.
		assertTrue(expireIn >= before + 3610_000L && expireIn <= System.currentTimeMillis() + 3610_000L);
	}

	@Test
	public void clearAllDataKeepsOrDeletesPrivateIdAsTheLogoutRuleSays() throws Exception {
		storeSession("P1");
		// After a plain logout the access token is emptied and first-time login stays false.
		FungusDataManager.clearAllData(context, "logout");
		assertFalse(FungusCacheData.getInstance().isFirstTimeLogin());
		assertEquals("", FungusCacheData.getInstance().getLoginSession().getAccessToken());

		// After "logout" the private id survives a restore, but the session id and the rule do
		// not.
		FungusDataManager.restoreApiGwData(context);
		FungusDataManager.restoreUserData(context);
		assertEquals("P1", ApiGwData.getInstance().getPrivateId());
		assertEquals("", ApiGwData.getInstance().getFungusHeader().getSessionId());
		assertNull(ApiGwData.getInstance().getRule());
		assertFalse(FungusCacheData.getInstance().isFirstTimeLogin());

		// Memory is cleared so the second round starts from a fresh session.
		ApiGwData.getInstance().clearSession();
		storeSession("P2");
		// The forcelogout rule deletes the private id, so both the private and public ids restore
		// as empty.
		FungusDataManager.clearAllData(context, "forcelogout");
		FungusDataManager.restoreApiGwData(context);
		assertEquals("", ApiGwData.getInstance().getPrivateId());
		assertEquals("", ApiGwData.getInstance().getPublicIdFromApiGw());
	}

	/**
	 * Fills ApiGwData with a full session, including the default rule whose forcelogout deletes
	 * the private id, and persists a login session carrying the same private id.
	 */
	private void storeSession(String privateId) throws Exception {
		ApiGwData data = ApiGwData.getInstance();
		data.setApiGwKey(KEY.clone(), "0123456789abcdef");
		data.getFungusHeader().setSessionId("S1");
		data.getFungusHeader().setCookie("a=1;b=2");
		data.getFungusHeader().setUserId("U1");
		data.setAuthCode("AUTH");
		data.setPrivateId(privateId);
		data.setPublicIdFromApiGw("PUB");
		data.setCredentialFromApiGw("CRED");
		data.setRule(new BasicAuthenRule(ConstancePantryHandShake.getDefaultRule()));
		FungusDataManager.storeUserData(context, new LoginSession("TOKEN", "0812345678", "E.164", privateId, 3600, false, "CRED"));
	}

	/**
	 * First-time login is set true here, so a false seen after clearAllData must have been written
	 * by the manager.
	 */
	private static void reset() {
		ApiGwData.getInstance().clearSession();
		FungusCacheData.getInstance().clearLoginData();
		FungusCacheData.getInstance().setFirstTimeLogin(true);
		FungusParameter.initialize();
	}
}
