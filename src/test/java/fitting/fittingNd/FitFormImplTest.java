/*
 * Drives FitFormImpl through its form methods with clouds written to a temporary directory and the
 * maxima command really run. The tests check fitted coefficients for a sphere and a plane, the
 * order and selection of clouds, that failures keep the shown multivector, that settings survive
 * saving and loading into a new form, and that the sampled surface surrounds the fitted sphere.
 */
package fitting.fittingNd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FitFormImplTest {

    /**
     * Six points at distance 2 from (1, 0, 0), one at each end of each axis, so they lie on that
     * sphere.
     */
    static final String SPHERE = "sphere 3 0 0\nsphere 1 2 0\nsphere -1 0 0\nsphere 1 -2 0\nsphere 1 0 2\nsphere 1 0 -2\n";

    @TempDir
    Path dir;

    /**
     * The file is written before setPointCloudsFile, so the clouds are read when that file is set.
     */
    static FitFormImpl form(Path cloudsFile, String clouds) throws IOException {
        Files.writeString(cloudsFile, clouds);
        FitFormImpl form = new FitFormImpl();
        form.setMaximaCommand("maxima");
        form.setPointCloudsFile(cloudsFile.toString());
        return form;
    }

    /**
     * The coefficients of the fitted multivector, with the sign of the first non-zero one made
     * positive.
     */
    static double[] coefficients(String multivector) {
        // An eigenvector is fitted only up to sign, so the sign is fixed before comparing. For
        // "-0.5*e1 + 0.2*e2" this gives {0.5, -0.2}; leading coefficients under 1e-9 are skipped
        // when choosing the sign, and all-zero input stays zero.
        String[] terms = multivector.split(" \\+ ");
        double[] c = new double[terms.length];
        double sign = 0;
        for (int i = 0; i < terms.length; i++) {
            c[i] = Double.parseDouble(terms[i].substring(0, terms[i].indexOf('*')));
            if (sign == 0 && Math.abs(c[i]) > 1e-9) {
                sign = Math.signum(c[i]);
            }
        }
        for (int i = 0; i < c.length; i++) {
            c[i] *= sign;
        }
        return c;
    }

    @Test
    void fitsSphereInInternalConformalAlgebra() throws IOException {
        FitFormImpl form = form(dir.resolve("clouds.txt"), SPHERE);
        form.startFitting();
        String fitted = form.getFittedMultivector();
        assertEquals(5, fitted.split(" \\+ ").length, fitted);
        double r = Math.sqrt(6);
        // The expected vector has length 1, since (1 + 4 + 1) / 6 = 1, as a unit eigenvector must.
        assertArrayEquals(new double[]{1 / r, 0, 0, -2 / r, -1 / r}, coefficients(fitted), 1e-9);
        assertEquals(true, fitted.matches(".*\\*e1 \\+ .*\\*e2 \\+ .*\\*e3 \\+ .*\\*ep \\+ .*\\*em"), fitted);
    }

    @Test
    void fitsPlaneInExternalAlgebra() throws IOException {
        Path algebras = Files.createDirectory(dir.resolve("algebras"));
        // The embedding is (x, y, z, 1), so the points with z = 0 are met by s = (0, 0, 1, 0), for
        // which P(p).s = z.
        Files.writeString(algebras.resolve("plane.csv"), "e1;1;x\ne2;1;y\ne3;1;z\ne0;1;1\n");
        FitFormImpl form = form(dir.resolve("clouds.txt"), "plane 0 0 0\nplane 1 0 0\nplane 0 1 0\nplane 1 1 0\n");
        form.setExtAlgebraDir(algebras.toString());
        form.setInternal(false);
        assertEquals("plane", form.getExtAlgebraName());
        form.startFitting();
        assertArrayEquals(new double[]{0, 0, 1, 0}, coefficients(form.getFittedMultivector()), 1e-9);
    }

    @Test
    void listsCloudsInOrderOfFirstAppearance() throws IOException {
        // The blank line is skipped, and b is listed and selected first because it appears first.
        FitFormImpl form = form(dir.resolve("clouds.txt"), "b 0 0 0\n\na 1 1 1\nb 2 2 2\n");
        assertEquals("b", form.getSelectedPointCloud());
        form.setSelectedPointCloud("a");
        assertEquals("a", form.getSelectedPointCloud());
        // A missing file empties the cloud list, so no cloud is selected.
        form.setPointCloudsFile(dir.resolve("missing.txt").toString());
        assertEquals(null, form.getSelectedPointCloud());
    }

    @Test
    void failedFitLeavesMultivectorUnchanged() throws IOException {
        FitFormImpl form = form(dir.resolve("clouds.txt"), SPHERE);
        form.setFittedMultivector("before");
        // An empty command cannot be started, so the fit fails before anything is shown.
        form.setMaximaCommand("");
        form.startFitting();
        assertEquals("before", form.getFittedMultivector());
        // echo prints its argument as one word rather than five numbers, so parsing fails.
        form.setMaximaCommand("echo");
        form.startFitting();
        assertEquals("before", form.getFittedMultivector());
        form.setMaximaCommand("maxima");
        // With no cloud loaded, startFitting finds no selected cloud and fails.
        form.setPointCloudsFile(dir.resolve("missing.txt").toString());
        form.startFitting();
        assertEquals("before", form.getFittedMultivector());
    }

    @Test
    void savedSettingsLoadIntoAnotherForm() throws IOException {
        Path algebras = Files.createDirectory(dir.resolve("algebras"));
        Files.writeString(algebras.resolve("a.csv"), "e1;1;x\n");
        Files.writeString(algebras.resolve("b.csv"), "e1;1;y\n");
        FitFormImpl saved = form(dir.resolve("clouds.txt"), SPHERE + "other 0 0 0\n");
        saved.setExtAlgebraDir(algebras.toString());
        // Index 1 is b.csv once the files are sorted, and cra among the internal algebras.
        saved.selectExtAlgebra(saved.extAlgebras[1]);
        saved.selectIntAlgebra(saved.intAlgebras[1]);
        saved.setSelectedPointCloud("other");
        saved.setInternal(false);
        saved.setMaximaCommand("/usr/bin/maxima");
        saved.setLwJglPath("/opt/natives");
        saved.saveSettings(dir.resolve("settings.properties").toFile());

        FitFormImpl loaded = new FitFormImpl();
        loaded.loadSettings(dir.resolve("settings.properties").toFile());
        assertEquals(algebras.toFile(), loaded.getExtAlgebraDir());
        assertEquals("b", loaded.getExtAlgebraName());
        assertEquals("cra", loaded.getIntAlgebraName());
        assertEquals(dir.resolve("clouds.txt").toFile(), loaded.getPointCloudFile());
        assertEquals("other", loaded.getSelectedPointCloud());
        assertEquals(false, loaded.isInternal());
        assertEquals("/usr/bin/maxima", loaded.getMaximaCommand());
        assertEquals("/opt/natives", loaded.getLwJglPath());
    }

    @Test
    void sampledSurfaceLiesAllAroundTheFittedSphere() throws IOException {
        FitFormImpl form = form(dir.resolve("clouds.txt"), SPHERE);
        form.startFitting();
        List<double[]> points = form.sampleSurface();
        // The cloud's largest half extent is 2, so the cube has half side 2.5 and a step of 0.25.
        double[] centre = {1, 0, 0};
        boolean[] sides = new boolean[6];
        for (double[] p : points) {
            double[] d = {p[0] - centre[0], p[1] - centre[1], p[2] - centre[2]};
            // A sign change on an edge of length 0.25 puts its midpoint within one step of the
            // radius-2 sphere.
            assertTrue(Math.abs(Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]) - 2) <= 0.25, Arrays.toString(p));
            for (int i = 0; i < 3; i++) {
                // Requiring a point beyond 1.5 on both ends of each axis shows that the samples
                // cover the sphere on all six sides, not just one part.
                sides[2 * i] |= d[i] > 1.5;
                sides[2 * i + 1] |= d[i] < -1.5;
            }
        }
        assertArrayEquals(new boolean[]{true, true, true, true, true, true}, sides);
    }
}
