/*
 * Turns camera frames into RGBA pixel buffers. A CameraX Preview is given a Surface over a
 * detached SurfaceTexture, and each new frame requests a render. The GL thread then latches the
 * frame into an external texture, draws it over the whole view with the current texture
 * coordinates, and reads the view back into one reused direct buffer for the listener. The
 * SurfaceTexture is shared: the main thread sizes it and wraps it in Surfaces, and the GL thread
 * attaches and updates it. onSurfaceCreated attaches the texture and onSurfaceChanged sizes the
 * read buffer, both before any draw.
 */
package com.prisazo.AI.mengbaoqiyuji.Camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Size;
import android.view.Surface;

import androidx.camera.core.Preview;
import androidx.core.content.ContextCompat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the image of a CameraX Preview from an external OES texture with GLES 2, then reads the
 * drawn RGBA pixels back and hands them to the OnTextureChangedListener.
 */
public class GLCameraView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Passes each corner's clip-space position through and hands its texture coordinate to the
     * fragment stage, which interpolates it across the quad.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = aTexCoord;\n" +
            "}\n";
    /**
     * Samples the camera's external texture, which needs the OES extension and the
     * samplerExternalOES type instead of sampler2D.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    /**
     * Called on the GL thread with the one shared buffer: 4 bytes per pixel, rows bottom-up as
     * glReadPixels gives them. The buffer is overwritten on the next frame, so a listener must
     * copy whatever it keeps.
     */
    public interface OnTextureChangedListener {
        void onTextureChanged(ByteBuffer buffer, int width, int height, long timeStamp);
    }

    // Full-screen quad as a triangle strip: bottom-left, bottom-right, top-left, top-right.
    private final FloatBuffer vertices = toBuffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    /**
     * The default maps bottom-left to (0, 1) and top-left to (0, 0), so the image is flipped
     * vertically against GL's usual layout. It is volatile because SetTexture swaps it from
     * another thread while the GL thread draws.
     */
    private volatile FloatBuffer texCoords = toBuffer(new float[]{0, 1, 1, 1, 0, 0, 1, 0});
    // Made detached, so a preview can be given its Surface before GL runs; GL attaches it to the
    // texture it creates.
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(false);
    /**
     * Set from any thread and read once per frame on the GL thread, hence volatile.
     */
    private volatile OnTextureChangedListener listener;
    /**
     * Only the GL thread touches these four fields: the program in onSurfaceCreated, the size and
     * buffer in onSurfaceChanged.
     */
    private int program;
    private int width;
    private int height;
    /**
     * Width × height × 4 bytes, replaced on each size change; e.g. 1080 × 1920 gives 8,294,400
     * bytes.
     */
    private ByteBuffer pixels;

    public GLCameraView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Draws only when requestRender is called, so each camera frame drives one draw.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // The frame callback may come on another thread, and requestRender only schedules the
        // draw. updateTexImage then runs on the GL thread.
        surfaceTexture.setOnFrameAvailableListener(texture -> requestRender());
    }

    /**
     * Texture coordinates of the quad's four corners, in the vertices' order.
     */
    public void SetTexture(float[] coordinates) {
        // Expects 8 floats, one (s, t) pair per corner, and takes effect from the next draw.
        texCoords = toBuffer(coordinates);
    }

    public void setOnTextureChangedListener(OnTextureChangedListener listener) {
        this.listener = listener;
    }

    public void attachPreview(Preview preview) {
        // Runs on the main thread each time the preview asks for a Surface, e.g. after a rebind.
        preview.setSurfaceProvider(ContextCompat.getMainExecutor(getContext()), request -> {
            Size resolution = request.getResolution();
            // Sizes the camera's buffers to the requested resolution before the Surface is handed
            // over.
            surfaceTexture.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight());
            Surface surface = new Surface(surfaceTexture);
            // Releases only the Surface once the preview is done with it; the SurfaceTexture stays
            // for the next request.
            request.provideSurface(surface, ContextCompat.getMainExecutor(getContext()), result -> surface.release());
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);

        int[] texture = new int[1];
        // A single external texture, linear filtered and clamped, since external textures take no
        // mipmaps or repeat wrapping.
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // From here on, updateTexImage writes camera frames into texture[0].
        surfaceTexture.attachToGLContext(texture[0]);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        this.width = width;
        this.height = height;
        // Size and buffer change together, so glReadPixels in onDrawFrame reads exactly as many
        // bytes as the buffer holds.
        pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Latches the newest camera frame into the texture; it has to run on the GL thread whose
        // context it is attached to.
        surfaceTexture.updateTexImage();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        // Unit 0 is the default active unit, the one the external texture was bound on.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        // Four vertices as a strip form two triangles that cover the view.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Copied to a local so that a concurrent setOnTextureChangedListener(null) can't clear it
        // between the check and the call.
        OnTextureChangedListener current = listener;
        if (current != null) {
            // Rewound before the read so glReadPixels fills it from the start, and again after so
            // the listener reads it from the start.
            pixels.rewind();
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            pixels.rewind();
            // The timestamp of the frame latched by updateTexImage, in nanoseconds.
            current.onTextureChanged(pixels, width, height, surfaceTexture.getTimestamp());
        }
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound to 0 after filling so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
