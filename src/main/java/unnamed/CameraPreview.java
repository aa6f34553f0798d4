package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera's preview on this view's surface once the surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
  private final Camera camera;

  public CameraPreview(Context context, Camera camera) {
    super(context);
    this.camera = camera;
    getHolder().addCallback(this);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    try {
      this.camera.setPreviewDisplay(holder);
      this.camera.startPreview();
    } catch (Exception e) {
      // The camera was released before the surface came up.
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
  }
}
