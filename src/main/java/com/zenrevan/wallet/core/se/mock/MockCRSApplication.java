/*
 * Implements the CRS application calls over two fixed in-memory applications, each given an AID, a
 * status and a priority in the constructor. Lookups return these same two objects, and the
 * activate, deactivate and priority methods change their fields in place, so later reads see every
 * change.
 */
package com.zenrevan.wallet.core.se.mock;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.instance.CRSApplication;

public class MockCRSApplication extends CRSApplication {
	private Application app1 = new Application();
	private Application app2 = new Application();

	public MockCRSApplication(ISEMedia se) {
		super(se);
		app1.aid = "A0000000031010";
		app1.status = 1;
		app1.priority = 0;

		app2.aid = "A0000000041010";
		app2.status = 0;
		app2.priority = 0x31;
	}

	/**
	 * The flag is ignored, and the array holds the live app objects, so callers see later status
	 * and priority changes.
	 */
	public CRSApplication.Application[] getAllApplication(boolean used) throws SException {
		return new CRSApplication.Application[] {app1, app2};
	}

	@Override
	public CRSApplication.Application[] getAllApplication() throws SException {
		return getAllApplication(false);
	}

	@Override
	public Application getApplication(String aid) throws SException {
		Application app = null;
		if (aid != null) {
			if (aid.equals(app1.aid)) {
				app = app1;
			} else if (aid.equals(app2.aid)) {
				app = app2;
			}
		}
		return app;
	}

	@Override
	public void activateApp(String aid) throws SException {
		// A null aid throws NullPointerException here, unlike getApplication, which returns null;
		// an unknown aid changes nothing.
		if (aid.equals(app1.aid)) {
			app1.status = 1;
		}
		if (aid.equals(app2.aid)) {
			app2.status = 1;
		}
	}

	@Override
	public void deactivateApp(String aid) throws SException {
		if (aid.equals(app1.aid)) {
			app1.status = 0;
		}
		if (aid.equals(app2.aid)) {
			app2.status = 0;
		}
	}

	@Override
	public void setMainApp(String aid) throws SException {
		// Gives the chosen app 0x00 and the other 0x31, so exactly one holds 0x00 afterwards.
		if (aid.equals(app1.aid)) {
			app1.priority = 0x00;
			app2.priority = 0x31;
		}
		if (aid.equals(app2.aid)) {
			app2.priority = 0x00;
			app1.priority = 0x31;
		}
	}

	@Override
	public void setOneTimeMainApp(String aid) throws SException {
		// Only the chosen app changes, so calls for both AIDs leave both at 0x00 until
		// resetOneTimeMainApp sets one back to 0x31.
		if (aid.equals(app1.aid)) {
			app1.priority = 0x00;
		}
		if (aid.equals(app2.aid)) {
			app2.priority = 0x00;
		}
	}
	
	@Override
	public void resetOneTimeMainApp(String aid) throws SException {
		if (aid.equals(app1.aid)) {
			app1.priority = 0x31;
		}
		if (aid.equals(app2.aid)) {
			app2.priority = 0x31;
		}
	}

	@Override
	public void turnOnContactlessIF() throws SException {
	}

	@Override
	public void turnOffContactlessIF() throws SException {
	}

}
