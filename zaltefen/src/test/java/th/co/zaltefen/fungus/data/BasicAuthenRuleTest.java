// Covers the shipped default rule through BasicAuthenRule/Rule*, its error path, and LoginByRuleProcess's login decisions on it.
package th.co.zaltefen.fungus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.co.zaltefen.fungus.api.authentication.service.biz.LoginByRuleProcess;
import th.co.zaltefen.fungus.constance.ConstancePantryHandShake;

@RunWith(RobolectricTestRunner.class)
public class BasicAuthenRuleTest {

	/**
	 * Every login event the default rule has to define. Each one is looked up for both networks
	 * below, and a missing pair would give a null detail.
	 */
	private static final String[] LOGIN_EVENTS = { "new", "logout", "timeout", "existed", "privateidmissing",
			"privateidmismatch", "registercomplete", "default" };
	private static final String[] NETWORKS = { "PRIVATE", "OTHERWISE" };

	@Test
	public void defaultRuleHoldsEveryRuleTheJobsLookUp() throws Exception {
		// Parses the same rule JSON that the handshake falls back on when it gets no answer.
		BasicAuthenRule rule = new BasicAuthenRule(ConstancePantryHandShake.getDefaultRule());

		assertEquals("OTHERWISE", rule.getCurrentNetwork());
		// The raw JSON is kept as given, so the rule returns exactly the string it was built from.
		assertEquals(ConstancePantryHandShake.getDefaultRule(), rule.getPantryHandShakeResponse());
		for (String event : LOGIN_EVENTS) {
			for (String network : NETWORKS) {
				assertNotNull(event + "/" + network, rule.getRuleLogin(event).getRuleLoginDetail(network));
			}
		}
		RuleLoginDetail newPrivate = rule.getRuleLogin("new").getRuleLoginDetail("PRIVATE");
		assertEquals("msisdnauto", newPrivate.getAuthenType());
		// The channel comes back as "" rather than null, so the decision methods fall back to the
		// authen type.
		assertEquals("", newPrivate.getChannel());
		assertEquals("webview", rule.getRuleLogin("new").getRuleLoginDetail("OTHERWISE").getChannel());
		assertEquals("allow", rule.getRuleLogin("existed").getRuleLoginDetail("OTHERWISE").getAuthenType());
		// An event the rule lacks gives null, not an exception, so callers have to check for it.
		assertNull(rule.getRuleLogin("unknown"));

		// Only forcelogout deletes the private id; plain logout and timeout keep it.
		assertFalse(rule.getRuleLogout("logout").isDeleteprivateId());
		assertTrue(rule.getRuleLogout("forcelogout").isDeleteprivateId());
		assertFalse(rule.getRuleLogout("timeout").isDeleteprivateId());

		// Login retries twice, with a delay value of 3 between tries.
		assertEquals(2, rule.getRuleProperty("login").getRetry());
		assertEquals(3, rule.getRuleProperty("login").getDelayRetry());
		assertNotNull(rule.getRuleProperty("default"));
		assertTrue(rule.getRuleKeeplive("new").isAllowBackgroundProcess());
		assertTrue(rule.getRuleKeeplive("default").isAllowBackgroundProcess());
	}

	@Test
	public void missingRequiredSectionThrowsButMissingKeepAliveIsTolerated() throws Exception {
		// Removing clientIp, currentNetwork or objectClassRule at the top level makes the
		// constructor throw JSONException.
		for (String key : new String[] { "clientIp", "currentNetwork", "objectClassRule" }) {
			JSONObject json = new JSONObject(ConstancePantryHandShake.getDefaultRule());
			json.remove(key);
			assertParseFails(key, json);
		}
		// The same holds for the properties, login and logout sections inside the rule object.
		for (String section : new String[] { "properties", "login", "logout" }) {
			JSONObject json = new JSONObject(ConstancePantryHandShake.getDefaultRule());
			rules(json).remove(section);
			assertParseFails(section, json);
		}
		// A missing field inside one detail is also fatal: the authen type of a login detail, and
		// the delete flag of a logout detail.
		JSONObject noAuthenType = new JSONObject(ConstancePantryHandShake.getDefaultRule());
		rules(noAuthenType).getJSONArray("login").getJSONObject(0).getJSONObject("detail")
				.getJSONObject("PRIVATE").remove("authentype");
		assertParseFails("authentype", noAuthenType);
		JSONObject noDeleteFlag = new JSONObject(ConstancePantryHandShake.getDefaultRule());
		rules(noDeleteFlag).getJSONArray("logout").getJSONObject(1).getJSONObject("detail").remove("deleteprivateid");
		assertParseFails("deleteprivateid", noDeleteFlag);

		// keepalive is optional: the rule still parses, the keep-alive lookups return null and the
		// other sections are unaffected.
		JSONObject noKeepAlive = new JSONObject(ConstancePantryHandShake.getDefaultRule());
		rules(noKeepAlive).remove("keepalive");
		BasicAuthenRule rule = new BasicAuthenRule(noKeepAlive.toString());
		assertNull(rule.getRuleKeeplive("new"));
		assertTrue(rule.getRuleLogout("forcelogout").isDeleteprivateId());
	}

	@Test
	public void loginDecisionsFollowTheRuleTypesAndChannels() throws Exception {
		// Null arguments are enough because only the decision methods are called, and they work
		// from the type and channel strings alone.
		LoginByRuleProcess process = new LoginByRuleProcess(null, null);
		BasicAuthenRule rule = new BasicAuthenRule(ConstancePantryHandShake.getDefaultRule());

		// Every detail of the default rule takes exactly one route: auto, manual or allow.
		for (String event : LOGIN_EVENTS) {
			for (String network : NETWORKS) {
				RuleLoginDetail d = rule.getRuleLogin(event).getRuleLoginDetail(network);
				boolean auto = process.isMatchRuleAutoLogin(d.getAuthenType(), d.getChannel());
				boolean manual = process.isMatchRuleManualLogin(d.getAuthenType(), d.getChannel());
				// No detail may take both routes. A detail typed "allow" must take neither, and
				// every other type must take exactly one.
				assertFalse(event + "/" + network, auto && manual);
				assertEquals(event + "/" + network, d.getAuthenType().equals("allow"), !auto && !manual);
				// The default rule never uses the not-allow type.
				assertFalse(process.isNotAllowLogin(d.getAuthenType()));
			}
		}
		assertTrue(process.isMatchRuleAutoLogin("msisdnauto", ""));
		assertTrue(process.isMatchRuleManualLogin("msisdnmanual", "webview"));

		// A set channel decides alone; an empty one falls back to the type.
		assertTrue(process.isMatchRuleAutoLogin("msisdnmanual", "app"));
		assertFalse(process.isMatchRuleManualLogin("msisdnmanual", "app"));
		assertFalse(process.isMatchRuleAutoLogin("msisdnauto", "webview"));
		assertTrue(process.isMatchRuleManualLogin("msisdnauto", "webview"));
		// A channel that is neither "app" nor "webview", such as "web", matches no route whatever
		// the type.
		assertFalse(process.isMatchRuleAutoLogin("msisdnauto", "web"));
		assertFalse(process.isMatchRuleManualLogin("msisdnmanual", "web"));
		// The trust variant counts as auto even though its name says manual.
		assertTrue(process.isMatchRuleAutoLogin("msisdnmanual_trust", ""));
		assertFalse(process.isMatchRuleManualLogin("msisdnmanual_trust", ""));
		// Of the two partner-specific types, the verify one routes to auto and the employee one
		// routes to manual.
		assertTrue(process.isMatchRuleAutoLogin("aispartnerverify", ""));
		assertFalse(process.isMatchRuleManualLogin("aispartnerverify", ""));
		assertTrue(process.isMatchRuleManualLogin("aisemployee", ""));
		assertFalse(process.isMatchRuleAutoLogin("aisemployee", ""));
		// "notallow" is caught by its own check and takes neither route.
		assertTrue(process.isNotAllowLogin("notallow"));
		assertFalse(process.isMatchRuleAutoLogin("notallow", ""));
		assertFalse(process.isMatchRuleManualLogin("notallow", ""));
	}

	/**
	 * Returns the rule object of the first objectClassRule entry. The section tests edit it in
	 * place, since the returned object belongs to the parsed JSON.
	 */
	private static JSONObject rules(JSONObject json) throws JSONException {
		return json.getJSONArray("objectClassRule").getJSONObject(0).getJSONObject("rule");
	}

	/**
	 * Passes only on JSONException; any other exception escapes and fails the test.
	 */
	private static void assertParseFails(String what, JSONObject json) {
		try {
			new BasicAuthenRule(json.toString());
			fail("no JSONException without " + what);
		} catch (JSONException expected) {
		}
	}
}
