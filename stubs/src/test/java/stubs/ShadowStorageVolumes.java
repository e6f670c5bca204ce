// Stand-in for the phone's storage layout. On a phone external storage lies under /storage, and
// MediaStore gives its files the volume external_primary; under Robolectric it is a temporary
// folder, which MediaStore would take for internal storage. This shadow gives the files under it
// the volume that the phone gives them. robolectric.properties installs it.
package stubs;

import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaStore.class)
public class ShadowStorageVolumes {
    @Implementation
    protected static String getVolumeName(File file) {
        return file.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())
                ? "external_primary" : MediaStore.VOLUME_INTERNAL;
    }
}
