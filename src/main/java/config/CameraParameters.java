package config;

import com.journeyapps.barcodescanner.camera.CameraSettings;

/** zxing-android-embedded CameraSettings under the name the camera state uses. */
public class CameraParameters extends CameraSettings {
}
