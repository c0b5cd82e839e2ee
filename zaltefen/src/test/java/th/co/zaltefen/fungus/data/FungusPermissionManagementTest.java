// Covers API permissions (job 13): FungusPermission parsed from XML, FungusPermissionManagement allow / login rules.
package th.co.zaltefen.fungus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class FungusPermissionManagementTest {

	/**
	 * The permission list lives in the FungusParameter singleton, so it is reinitialized before
	 * and after every test.
	 */
	@Before
	@After
	public void reset() {
		FungusParameter.initialize();
	}

	/**
	 * Builds a Permission element from XML text; a null status leaves the PermissionStatus element
	 * out entirely.
	 */
	private static FungusPermission parse(String name, String status) throws Exception {
		String xml = "<Permission><PermissionName>" + name + "</PermissionName>"
				+ (status == null ? "" : "<PermissionStatus>" + status + "</PermissionStatus>") + "</Permission>";
		Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		return new FungusPermission(element);
	}

	/** Registers the api with the given status and returns its manager. */
	private static FungusPermissionManagement api(String name, String status) throws Exception {
		// The list is keyed by api name, so registering the same name again replaces the earlier
		// entry.
		FungusParameter.getInstance().getPermissionList().put(name, parse(name, status));
		return new FungusPermissionManagement(name);
	}

	@Test
	public void parsesStatusByCharacterPosition() throws Exception {
		// Status characters are read by position: "9310" gives 9 as secure level, 3 as api level,
		// and 1 and 0 as the two reserves.
		FungusPermission permission = parse(FungusPermission.PERMISSION_CHARGING, "9310");
		assertEquals("Charging", permission.getApiName());
		assertEquals("9", permission.getSecureLevel());
		assertEquals("3", permission.getApiLevel());
		assertEquals("1", permission.getReserve3());
		assertEquals("0", permission.getReserve4());
		// With only two characters, reserve3 gets the whole status "12" instead of a third
		// character, and a missing status leaves the api level empty.
		FungusPermission shortStatus = parse("Get OTP", "12");
		assertEquals("1", shortStatus.getSecureLevel());
		assertEquals("2", shortStatus.getApiLevel());
		assertEquals("12", shortStatus.getReserve3());
		assertEquals("", parse("Get OTP", null).getApiLevel());
	}

	@Test
	public void loginIsRequestedUntilTheSessionHoldsAToken() throws Exception {
		// isRequestLogin depends on the session: it is false only while authentication data with
		// an access token is set, and clearSession makes it true again.
		ApiGwData.getInstance().clearSession();
		assertTrue(FungusParameter.getInstance().isRequestLogin());
		ApiGwData.getInstance().setAuthenticationData(new AuthenticationData(new JSONObject("{\"accessToken\":\"T-1\","
				+ "\"expireIn\":120,\"openIdFlag\":\"N\",\"appEnvironmentType\":\"production\",\"appId\":\"1\",\"listOfApi\":[]}")));
		assertFalse(FungusParameter.getInstance().isRequestLogin());
		ApiGwData.getInstance().clearSession();
		assertTrue(FungusParameter.getInstance().isRequestLogin());
	}

	@Test
	public void apiAllowedOnlyWithEntryAndNonZeroApiLevel() throws Exception {
		// An api is allowed only with an entry whose api level is a non-zero digit: "11" passes,
		// while "10" has level 0, "1x" has a non-digit and null has no level.
		assertTrue(api("Charging", "11").isApiAllow());
		assertFalse(api("Mobile Ad", "10").isApiAllow());
		assertFalse(api("Get OTP", "1x").isApiAllow());
		assertFalse(api("Get MSISDN", null).isApiAllow());
		assertFalse(new FungusPermissionManagement("Unknown").isApiAllow());
		// A null list refuses every api rather than throwing.
		FungusParameter.getInstance().setPermissionList(null);
		assertFalse(new FungusPermissionManagement("Charging").isApiAllow());
	}

	@Test
	public void loginNoneAndUnknownApiNeverRequireLogin() throws Exception {
		// An api level of 1 never requires login, whatever the first character is.
		assertFalse(api("Charging", "91").isRequireLogin());
		assertFalse(api("Get OTP", "51").isRequireLogin());
		assertFalse(new FungusPermissionManagement("Unknown").isRequireLogin());
	}

	@Test
	public void loginRequiredWhileCurrentLevelBelowApiLevel() throws Exception {
		// Level 3 requires login until setCurrentPermissionLevel records it as the current level.
		FungusPermissionManagement password = api("Charging", "13");
		assertTrue(password.isRequireLogin());
		password.setCurrentPermissionLevel();
		assertFalse(password.isRequireLogin());
		// With "13" current, "12" no longer needs login but "14" does. Statuses with other leading
		// digits, "04" and "22", come out false and true.
		assertFalse(api("Mobile Ad", "12").isRequireLogin());
		assertFalse(api("Get OTP", "04").isRequireLogin());
		assertTrue(api("Click Ads", "14").isRequireLogin());
		assertTrue(api("Get MSISDN", "22").isRequireLogin());
		// Recording a lower level afterwards does not lower the current one, so "13" stays
		// satisfied.
		api("Mobile Ad", "12").setCurrentPermissionLevel();
		assertFalse(password.isRequireLogin());
		// clearPermission drops the recorded level, so login is required again.
		FungusPermissionManagement.clearPermission();
		assertTrue(password.isRequireLogin());
	}

	@Test
	public void specialGroupLevelKeptApart() throws Exception {
		// A level recorded from "82" covers "75", which has a different leading digit.
		api("Charging", "82").setCurrentPermissionLevel();
		assertFalse(api("Get OTP", "75").isRequireLogin());
		// A leading 9 is kept apart: "92" is not covered by the level recorded from "82", and once
		// recorded it does not cover "93".
		FungusPermissionManagement special = api("AIS Privilege", "92");
		assertTrue(special.isRequireLogin());
		special.setCurrentPermissionLevel();
		assertFalse(special.isRequireLogin());
		assertTrue(api("Click Ads", "93").isRequireLogin());
		// "85" is still above the level 2 recorded from "82", so it requires login.
		assertTrue(api("Mobile Ad", "85").isRequireLogin());
	}
}
