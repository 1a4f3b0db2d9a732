/*
 * opensOnItsFirstPhoto joins three pieces: Screens.open reaches the gallery through a dashboard
 * tap, the titles array is found from the class's simple name, and Gallery67073Test.currentTitle
 * reads the title of the page holding the current photo. The last test breaks the files folder
 * once, then opens each listed gallery in turn and presses share, so each share must fail quietly
 * without starting anything.
 */
package com.mivorio.dev468896.app499952;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.IOException;

/**
 * The photo behaviour is tested through Gallery67073; here every other gallery opens from the
 * dashboard on its first photo, with that photo's title.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleriesTest
{
    static void opensOnItsFirstPhoto(Class<? extends Activity> gallery)
    {
        Activity screen = Screens.open(gallery);
        PhotoViewPager pager = (PhotoViewPager) screen.findViewById(R.id.pager);
        // The array is looked up by the name "<simple name>_photo_titles". If a gallery has no
        // such array, getIdentifier returns 0 and getStringArray then throws, which fails the
        // test.
        int titles = screen.getResources().getIdentifier(gallery.getSimpleName() + "_photo_titles", "array", screen.getPackageName());
        // The simple name is passed as the failure message, so a failing call names its gallery.
        assertEquals(gallery.getSimpleName(), screen.getResources().getStringArray(titles)[0], Gallery67073Test.currentTitle(pager));
    }

    @Test
    public void galleries67076To67088OpenOnTheirFirstPhoto()
    {
        opensOnItsFirstPhoto(Gallery67076.class);
        opensOnItsFirstPhoto(Gallery67077.class);
        opensOnItsFirstPhoto(Gallery67078.class);
        opensOnItsFirstPhoto(Gallery67079.class);
        opensOnItsFirstPhoto(Gallery67081.class);
        opensOnItsFirstPhoto(Gallery67082.class);
        opensOnItsFirstPhoto(Gallery67084.class);
        opensOnItsFirstPhoto(Gallery67085.class);
        opensOnItsFirstPhoto(Gallery67086.class);
        opensOnItsFirstPhoto(Gallery67087.class);
        opensOnItsFirstPhoto(Gallery67088.class);
    }

    @Test
    public void galleries67089To67100OpenOnTheirFirstPhoto()
    {
        opensOnItsFirstPhoto(Gallery67089.class);
        opensOnItsFirstPhoto(Gallery67090.class);
        opensOnItsFirstPhoto(Gallery67091.class);
        opensOnItsFirstPhoto(Gallery67093.class);
        opensOnItsFirstPhoto(Gallery67094.class);
        opensOnItsFirstPhoto(Gallery67095.class);
        opensOnItsFirstPhoto(Gallery67096.class);
        opensOnItsFirstPhoto(Gallery67097.class);
        opensOnItsFirstPhoto(Gallery67098.class);
        opensOnItsFirstPhoto(Gallery67099.class);
        opensOnItsFirstPhoto(Gallery67100.class);
    }

    @Test
    public void shareFromTheMenuWhenThePhotoCannotBeCopiedStartsNothing() throws IOException
    {
        // A plain file where the files folder should be makes every share copy fail.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // File.delete only removes an empty directory, and createNewFile then puts a plain file at
        // that path. The assertion fails if either step does not succeed.
        assertTrue(files.delete() && files.createNewFile());
        Class<?>[] galleries = {Gallery67076.class, Gallery67078.class, Gallery67079.class, Gallery67081.class,
                Gallery67082.class, Gallery67084.class, Gallery67086.class, Gallery67087.class, Gallery67088.class,
                Gallery67093.class, Gallery67095.class, Gallery67097.class, Gallery67098.class, Gallery67099.class,
                Gallery67100.class};
        for (Class<?> gallery : galleries)
        {
            Activity screen = Screens.open(gallery.asSubclass(Activity.class));
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.share));
            // A null next intent means that neither a chooser nor any other activity was started
            // for this gallery.
            assertNull(gallery.getSimpleName(), shadowOf(screen).getNextStartedActivity());
            // After the failed copy, the screen must stay open rather than finish.
            assertFalse(screen.isFinishing());
        }
    }
}
