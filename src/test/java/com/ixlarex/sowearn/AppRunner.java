package com.ixlarex.sowearn;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Robolectric as the app's host, with the stand-in server started once in this JVM, outside the
 * sandbox, on the proxy ports that the build sets.
 */
public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		StubServer.ensureStarted(Integer.getInteger("http.proxyPort", 18089),
				Integer.getInteger("https.proxyPort", 18443));
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").build();
	}
}
