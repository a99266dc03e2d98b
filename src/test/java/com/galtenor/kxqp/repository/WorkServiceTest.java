package com.galtenor.kxqp.repository;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * WorkService, started with the pre-inflate action, loads the main layout on its worker thread
 * into ViewRepository, where the main screen then takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ViewRepository.class, "sInstance", null);
    }

    @Test
    public void thePreInflatedMainLayoutIsHandedToTheScreenOnce() {
        WorkService service = start(new Intent(app, WorkService.class).setAction("action.inflate.main.layout"));

        ViewRepository repository = ViewRepository.getInstance(app);
        View named = repository.getView("ly_mainactivity");
        assertNotNull(named);
        assertNotNull(repository.getView());
        // A View has one parent: the default view is handed out once per inflate.
        assertNull(repository.getView());
        service.onDestroy();
    }

    @Test
    public void anotherActionInflatesNothing() {
        WorkService service = start(new Intent(app, WorkService.class).setAction("action.other"));

        assertNull(ViewRepository.getInstance(app).getView("ly_mainactivity"));
        service.onDestroy();
    }

    /** Starts the service and waits until its worker thread has run what the start posted. */
    private static WorkService start(Intent intent) {
        ServiceController<WorkService> controller = Robolectric.buildService(WorkService.class, intent);
        WorkService service = controller.create().startCommand(0, 1).get();
        Handler handler = ReflectionHelpers.getField(service, "handler");
        shadowOf(handler.getLooper()).idle();
        return service;
    }
}
