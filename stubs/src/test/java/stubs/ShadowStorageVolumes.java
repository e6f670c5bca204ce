// Stand-in for the phone's storage layout: MediaStore gives files under external storage the volume
// external_primary, by their /storage path; under Robolectric external storage and its public
// folders are temporary folders, so this shadow (see robolectric.properties) names them.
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
        for (File root : new File[]{Environment.getExternalStorageDirectory(), Environment.getExternalStoragePublicDirectory("")}) {
            if (file.getAbsolutePath().startsWith(root.getAbsolutePath())) {
                return "external_primary";
            }
        }
        return MediaStore.VOLUME_INTERNAL;
    }
}
