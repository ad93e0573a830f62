package com.normevik.searcharound.android;

import com.normevik.searcharound.android.TestSupport.PlacesStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Test classes that share one Places stand-in, started before their tests and stopped after. */
public abstract class WithPlacesStub {
	static PlacesStub stub;

	@BeforeClass
	public static void startStub() throws Exception {
		stub = new PlacesStub();
	}

	@AfterClass
	public static void stopStub() {
		stub.close();
	}
}
