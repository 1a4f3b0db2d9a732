package com.mivorio.dev468896.app499952;

import android.app.Application;

/**
 * Stand-in for the push-notification service's application base class, which is not rebuilt
 * here: it registers with no push service and adds nothing to Application.
 */
public class AirBopApplication extends Application
{
}
