package com.normevik.searcharound.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.normevik.searcharound.android.fragments.SearchResultsFragment;
import com.normevik.searcharound.android.service.ServiceStub;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: the device's location, the Places stand-in, and waiting on the main looper. */
final class TestSupport {
	static final double LONDON_LAT = 51.5074, LONDON_LNG = -0.1278;

	private TestSupport() {
	}

	/** Grants the location permission and gives the GPS provider a last known location. */
	static void setDeviceLocation(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** Starts the launcher at London with the app pointed at the given stand-in. */
	static ActivityController<SearchAroundActivity> launchAtLondon(PlacesStub stub) {
		setDeviceLocation(LONDON_LAT, LONDON_LNG);
		stub.pointAppHere();
		return Robolectric.buildActivity(SearchAroundActivity.class).setup();
	}

	static SearchAroundActivity startAtLondon(PlacesStub stub) {
		return launchAtLondon(stub).get();
	}

	/** Picks the section at that position and waits for its results. */
	static ListView search(SearchAroundActivity activity, int section) {
		shadowOf((ListView) activity.findViewById(R.id.sectionsListView)).performItemClick(section);
		return waitForResults(activity);
	}

	static SearchResultsFragment results(SearchAroundActivity activity) {
		return (SearchResultsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.resultsContainer);
	}

	/** Opens the activity that the given one started last. */
	static <T extends Activity> T openStarted(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The results list once its first page is shown. */
	static ListView waitForResults(SearchAroundActivity activity) {
		waitFor(() -> {
			ListView list = (ListView) activity.findViewById(R.id.listViewInSearchresultsScreen);
			return list != null && list.getAdapter() != null;
		});
		return (ListView) activity.findViewById(R.id.listViewInSearchresultsScreen);
	}

	/** The Places stand-in, stubs/places/PlacesServer.java, run as its own program on a free loopback port. */
	static final class PlacesStub implements Closeable {
		final String url;
		private final Process process;

		PlacesStub(String... pageSizeAndQuota) throws IOException {
			int port;
			try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
				port = socket.getLocalPort();
			}
			List<String> command = new ArrayList<String>(Arrays.asList(
					System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"stubs/places/PlacesServer.java", String.valueOf(port), "stubs/places/places.tsv"));
			command.addAll(Arrays.asList(pageSizeAndQuota));
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
			String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
			if (line == null || !line.startsWith("Places stand-in"))
				throw new IOException("the Places stand-in did not start: " + line);
			url = "http://127.0.0.1:" + port;
		}

		/** Sets the setting that ServiceStub reads. */
		void pointAppHere() {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString(ServiceStub.PLACES_SERVER_KEY, url).commit();
		}

		@Override
		public void close() {
			process.destroy();
		}
	}
}
