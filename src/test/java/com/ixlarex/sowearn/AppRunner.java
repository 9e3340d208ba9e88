package com.ixlarex.sowearn;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import com.ixlarex.sowearn.net.VolleyUtil;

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

	/**
	 * Each test starts without the app's shared request queue: a request whose answer reached the
	 * main looper only after an earlier test ended stays pending in that queue and holds back every
	 * later request for the same URL.
	 */
	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		Field instance = sandbox.bootstrappedClass(VolleyUtil.class).getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}
}
