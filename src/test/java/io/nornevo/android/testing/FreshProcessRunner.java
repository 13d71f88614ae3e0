/*
 * Gives each test method its own class-loader configuration, so Robolectric builds a new sandbox
 * for every test and static state never carries from one test to the next.
 */
package io.nornevo.android.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, so every test starts like a new app process: the
 * plug-in's singletons (EscsService, the plug-in's statics, InitProvider) begin unset.
 */
public class FreshProcessRunner extends RobolectricTestRunner {
    public FreshProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The name passed to doNotAcquireClass is unique to each test method, so no two tests
        // share a configuration, and Robolectric reuses a sandbox only for an equal configuration.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
