/*
 * Supplies the fixed session that emulator-mode login answers with, so the example app and
 * JobsTest can log in without a gateway; each call builds a new AppAuthenResponse.
 */
package th.co.zaltefen.fungus.api.authentication.config;

import th.co.zaltefen.fungus.api.authentication.parameters.AppAuthenResponse;

/**
 * Answers of the emulator mode, which runs without a live key and sends nothing to the gateway.
 */
public class LoopbackConstance {

	/**
	 * The login answer that MockLoginService delivers: a one-hour session of an E.164 id.
	 */
	public static AppAuthenResponse getMockLoginResponse() {
		return new AppAuthenResponse("RpnBZYmFGkbLfkJsU8gYBuwkSX0##@i0df", "66812345678", "E.164",
				"private-id-xxxx@mail.example", 3600, false, "");
	}
}
