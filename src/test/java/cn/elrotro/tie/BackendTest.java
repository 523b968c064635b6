package cn.elrotro.tie;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.backend.BackendStandIn;

/** A test class against the backend stand-in: one server on a free port for the class. */
public abstract class BackendTest {
    protected static BackendStandIn backend;

    /** Before the application is made: it reads tie.api.base once. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(0);
        System.setProperty("tie.api.base", backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("tie.api.base");
        backend.close();
    }
}
