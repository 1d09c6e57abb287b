package fitting.fittingNd;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.system.MemoryUtil.NULL;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.lwjgl.opengl.GL;

/**
 * An OpenGL window on a thread of its own. It shows a point cloud and the points sampled on the
 * surface fitted to it, turning slowly about the vertical axis until the user closes it. Closing
 * it closes only this window.
 */
public class Visualizer extends Thread {

    private final List<double[]> cloud;
    private final List<double[]> surface;
    private final String lwJglPath;

    public Visualizer(List<double[]> cloud, List<double[]> surface, String lwJglPath) {
        this.cloud = cloud;
        this.surface = surface;
        this.lwJglPath = lwJglPath;
    }

    @Override
    public void run() {
        // GLFW may serve only one thread at a time, so a second window waits for the first.
        synchronized (Visualizer.class) {
            try {
                show();
            } catch (RuntimeException | LinkageError ex) {
                Logger.getLogger(Visualizer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void show() {
        if (!lwJglPath.isEmpty()) {
            // This must be set before the first GLFW call loads the natives. It is a global
            // property, so the latest window's path wins.
            System.setProperty("org.lwjgl.librarypath", lwJglPath);
        }
        if (!glfwInit()) {
            throw new IllegalStateException("GLFW could not be initialized");
        }
        long window = glfwCreateWindow(600, 600, "Fitted surface", NULL, NULL);
        if (window == NULL) {
            // Terminating here lets the next window start GLFW afresh.
            glfwTerminate();
            throw new IllegalStateException("The OpenGL window could not be created");
        }
        glfwMakeContextCurrent(window);
        // OpenGL calls need these capabilities, which need the context made current first.
        GL.createCapabilities();
        // Waits for the display refresh on each swap, which paces the loop.
        glfwSwapInterval(1);

        // Scale the points about the centre of their bounding box to fit the window.
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (List<double[]> points : List.of(cloud, surface)) {
            for (double[] p : points) {
                for (int i = 0; i < 3; i++) {
                    min[i] = Math.min(min[i], p[i]);
                    max[i] = Math.max(max[i], p[i]);
                }
            }
        }
        // Half the box diagonal bounds every point at any rotation, so after scaling by
        // 0.95/radius all coordinates, depth included, stay inside the clip cube. The 1e-9 floor
        // avoids dividing by zero when all points coincide.
        double radius = Math.max(1e-9, Math.sqrt(Math.pow(max[0] - min[0], 2) + Math.pow(max[1] - min[1], 2)
                + Math.pow(max[2] - min[2], 2)) / 2);
        glEnable(GL_DEPTH_TEST);
        glPointSize(4);
        int[] width = new int[1];
        int[] height = new int[1];
        while (!glfwWindowShouldClose(window)) {
            glfwGetFramebufferSize(window, width, height);
            int size = Math.min(width[0], height[0]);
            // A centred square viewport keeps the scene from stretching.
            glViewport((width[0] - size) / 2, (height[0] - size) / 2, size, size);
            glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
            glLoadIdentity();
            // The transforms apply to vertices in reverse order: centre the box on the origin,
            // scale, then turn 20 degrees per second about y.
            glRotated(20 * glfwGetTime(), 0, 1, 0);
            glScaled(0.95 / radius, 0.95 / radius, 0.95 / radius);
            glTranslated(-(min[0] + max[0]) / 2, -(min[1] + max[1]) / 2, -(min[2] + max[2]) / 2);
            // The surface is drawn in green and the cloud in red.
            draw(surface, 0.2f, 0.8f, 0.2f);
            draw(cloud, 1f, 0.3f, 0.2f);
            glfwSwapBuffers(window);
            glfwPollEvents();
        }
        glfwDestroyWindow(window);
        glfwTerminate();
    }

    private static void draw(List<double[]> points, float red, float green, float blue) {
        glColor3f(red, green, blue);
        glBegin(GL_POINTS);
        for (double[] p : points) {
            glVertex3d(p[0], p[1], p[2]);
        }
        glEnd();
    }
}
