/*
 * Loads geometric algebras and named point clouds, then fits the selected cloud by writing a
 * Maxima script, running the maxima command on it and parsing the last line it prints into one
 * coefficient per base vector. A successful fit stores its algebra, cloud and vector together in
 * three fields; visualize and sampleSurface read that triple to have Maxima sample the fitted
 * surface and to open a Visualizer. Settings go to and come from a Properties file. Each failure
 * is logged rather than thrown, and the form's lists and shown multivector stay as far as the
 * failing step left them.
 */
package fitting.fittingNd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * The working main window: reads algebras and point clouds, and has Maxima fit the selected cloud.
 */
public class FitFormImpl extends FitForm {

    /**
     * Resource names without the ".csv" suffix; their order is the order of intAlgebras, so "cra"
     * is at index 1.
     */
    private static final String[] INTERNAL_ALGEBRAS = {"cga", "cra"};

    Algebra[] intAlgebras;
    Algebra[] extAlgebras = new Algebra[0];
    /**
     * A LinkedHashMap keeps the clouds in order of first appearance, so the list handed to the
     * form follows the file.
     */
    private final Map<String, List<double[]>> clouds = new LinkedHashMap<>();
    // The last fit that succeeded: its algebra, its cloud and the fitted vector, null after a failure.
    private Algebra fittedAlgebra;
    private List<double[]> fittedCloud;
    private double[] fitted;

    public FitFormImpl() {
        List<Algebra> algebras = new ArrayList<>();
        // The catch sits outside the loop, so an IOException stops reading but keeps the algebras
        // already read.
        try {
            for (String name : INTERNAL_ALGEBRAS) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        FitFormImpl.class.getResourceAsStream("algebras/" + name + ".csv"), StandardCharsets.UTF_8))) {
                    algebras.add(new Algebra(name, reader));
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(FitFormImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
        intAlgebras = algebras.toArray(new Algebra[0]);
        setIntAlgebras(intAlgebras);
    }

    @Override
    protected void loadExternalAlgebraDir(File dir) {
        List<Algebra> algebras = new ArrayList<>();
        // listFiles returns null when dir is not a readable directory; the list then stays empty.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".csv"));
        if (files != null) {
            // Sorting gives a fixed order, so the same index always names the same algebra, e.g.
            // a.csv before b.csv.
            Arrays.sort(files);
            try {
                for (File file : files) {
                    try (BufferedReader reader = Files.newBufferedReader(file.toPath())) {
                        // Drops the four characters of ".csv": "plane.csv" becomes "plane".
                        algebras.add(new Algebra(file.getName().substring(0, file.getName().length() - 4), reader));
                    }
                }
            } catch (IOException | RuntimeException ex) {
                Logger.getLogger(FitFormImpl.class.getName()).log(Level.SEVERE, null, ex);
                algebras.clear();
            }
        }
        extAlgebras = algebras.toArray(new Algebra[0]);
        setExtAlgebras(extAlgebras);
    }

    /**
     * A point clouds file has one point a line: cloudName x y z, separated by white space.
     */
    @Override
    protected void loadCloudList(File file) {
        // Cleared before reading so a failed load leaves no clouds from an earlier file.
        clouds.clear();
        try (BufferedReader reader = Files.newBufferedReader(file.toPath())) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isBlank()) {
                    // Words past the fourth are ignored; fewer than four, or a word that is not a
                    // number, throws and clears every cloud. For "b 0 0 0", "a 1 1 1", "b 2 2 2",
                    // cloud b gets two points and a one.
                    String[] words = line.trim().split("\\s+");
                    clouds.computeIfAbsent(words[0], k -> new ArrayList<>()).add(new double[]{
                        Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3])});
                }
            }
        } catch (IOException | RuntimeException ex) {
            Logger.getLogger(FitFormImpl.class.getName()).log(Level.SEVERE, null, ex);
            clouds.clear();
        }
        setPointClouds(clouds.keySet().toArray());
    }

    /**
     * The fitted vector s is the unit vector minimising the sum over the points p of (P(p).s)^2:
     * the eigenvector of the smallest eigenvalue of the sum of (g*P(p))(g*P(p))^T, where P is the
     * embedding and g the signatures.
     */
    @Override
    protected void startFitting() {
        // Cleared first and set only after every step succeeds, so visualize can tell from null
        // that this fit failed.
        fitted = null;
        try {
            // find returns null for an unknown name; the following algebra.coefficients access
            // then throws, and that is logged below like any other failure.
            Algebra algebra = isInternal() ? find(intAlgebras, getIntAlgebraName()) : find(extAlgebras, getExtAlgebraName());
            List<double[]> cloud = clouds.get(getSelectedPointCloud());
            if (cloud == null) {
                throw new IOException("No point cloud selected");
            }
            // For signatures [1, 1, 1, 1] and coefficients x, y, z, 1, f returns [x,y,z,1] and
            // each row of Q is g times f of one point, element by element. r[1] holds the
            // eigenvalues of Q^T Q; k is the index of the first smallest one, and the printed line
            // is column k of r[2], one number per base vector.
            String script = "display2d:false$\nload(linearalgebra)$\n"
                    + "f(x,y,z):=[" + String.join(",", algebra.coefficients) + "]$\n"
                    + "g:" + algebra.signatures + "$\n"
                    + "Q:float(apply(matrix,makelist(g*f(p[1],p[2],p[3]),p,["
                    + cloud.stream().map(Arrays::toString).collect(Collectors.joining(",")) + "])))$\n"
                    + "r:eigens_by_jacobi(transpose(Q).Q)$\n"
                    + "k:sublist_indices(r[1],lambda([v],v=lmin(r[1])))[1]$\n"
                    + "printf(true,\"~{~a~^ ~}~%\",makelist(r[2][i][k],i,1,length(g)))$\n";
            List<String> answer = runMaxima(script);
            // Only the last printed line is read. An empty answer becomes an empty line, which
            // fails the count check in numbers or, with one base vector, the number parsing.
            double[] s = numbers(answer.isEmpty() ? "" : answer.get(answer.size() - 1), algebra.baseVectors.size());
            List<String> terms = new ArrayList<>();
            for (int i = 0; i < s.length; i++) {
                // Each term reads like "0.5*e1"; a negative coefficient gives "... + -0.5*e2".
                terms.add(s[i] + "*" + algebra.baseVectors.get(i));
            }
            // Shown only after parsing succeeds, so a failed fit leaves the previous multivector
            // on screen.
            setFittedMultivector(String.join(" + ", terms));
            fittedAlgebra = algebra;
            fittedCloud = cloud;
            fitted = s;
        } catch (IOException | RuntimeException ex) {
            Logger.getLogger(FitFormImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fits the selected cloud as startFitting does, then shows the cloud and its fitted surface.
     */
    @Override
    protected void visualize() {
        // Refitting here means the surface always belongs to the algebra and cloud currently
        // selected.
        startFitting();
        if (fitted != null) {
            try {
                new Visualizer(fittedCloud, sampleSurface(), getLwJglPath()).start();
            } catch (IOException | RuntimeException ex) {
                Logger.getLogger(FitFormImpl.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Has Maxima sample the surface of the last fit, the points x where F(x) = P(x).s = 0, on a
     * grid of 20 steps a side over a cube around the cloud: it prints the midpoint of every grid
     * edge whose two ends give F of opposite sign or zero.
     */
    List<double[]> sampleSurface() throws IOException {
        // The cube is centred on the cloud's bounding box. For the test sphere x runs from -1 to 3
        // and y, z from -2 to 2, so centre is (1, 0, 0) and half is 2.
        double[] centre = new double[3];
        double half = 0;
        for (int i = 0; i < 3; i++) {
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (double[] p : fittedCloud) {
                min = Math.min(min, p[i]);
                max = Math.max(max, p[i]);
            }
            centre[i] = (min + max) / 2;
            half = Math.max(half, (max - min) / 2);
        }
        // A cloud of one repeated point would give a zero cube, so half 1 is used instead;
        // otherwise a 25 % margin, 2 becoming 2.5.
        half = half == 0 ? 1 : 1.25 * half;
        List<String> terms = new ArrayList<>();
        for (int i = 0; i < fitted.length; i++) {
            // Each term is signature times fitted coefficient, times the embedding expression; the
            // parentheses keep a negative number or a compound expression intact, as in
            // (-0.8)*(x+1).
            terms.add("(" + fittedAlgebra.signatures.get(i) * fitted[i] + ")*(" + fittedAlgebra.coefficients.get(i) + ")");
        }
        // n steps give n+1 samples per axis and a step d of 2h/n, 0.25 for h 2.5. Each edge is
        // checked once, from its lower end, with the i<n, j<n and l<n guards stopping at the far
        // faces.
        String script = "display2d:false$\n"
                + "F(x,y,z):=float(" + String.join("+", terms) + ")$\n"
                + "n:20$ h:" + half + "$ c:" + Arrays.toString(centre) + "$ d:2*h/n$\n"
                + "for i:0 thru n do for j:0 thru n do for l:0 thru n do v[i,j,l]:F(c[1]-h+i*d,c[2]-h+j*d,c[3]-h+l*d)$\n"
                + "e(a,b,px,py,pz):=if a*b<=0 then printf(true,\"~a ~a ~a~%\",px,py,pz)$\n"
                + "for i:0 thru n do for j:0 thru n do for l:0 thru n do block([px:c[1]-h+i*d,py:c[2]-h+j*d,pz:c[3]-h+l*d],\n"
                + "  if i<n then e(v[i,j,l],v[i+1,j,l],px+d/2,py,pz),\n"
                + "  if j<n then e(v[i,j,l],v[i,j+1,l],px,py+d/2,pz),\n"
                + "  if l<n then e(v[i,j,l],v[i,j,l+1],px,py,pz+d/2))$\n";
        List<double[]> points = new ArrayList<>();
        // Every printed line has to hold exactly three numbers, or the whole sampling fails.
        for (String line : runMaxima(script)) {
            points.add(numbers(line, 3));
        }
        return points;
    }

    /**
     * Refills the form in the order FitForm asks for: each list is loaded before its selection.
     * A missing key, or an algebra name that is not in its list, leaves that part as it is.
     */
    @Override
    protected void loadSettings(File file) {
        Properties settings = new Properties();
        try (BufferedReader reader = Files.newBufferedReader(file.toPath())) {
            settings.load(reader);
        } catch (IOException ex) {
            Logger.getLogger(FitFormImpl.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        String value;
        if ((value = settings.getProperty("extAlgebraDir")) != null) {
            setExtAlgebraDir(value);
        }
        // A missing key gives a null name, which equals no algebra name, so nothing is selected.
        Algebra algebra = find(extAlgebras, settings.getProperty("extAlgebra"));
        if (algebra != null) {
            selectExtAlgebra(algebra);
        }
        if ((value = settings.getProperty("pointCloudsFile")) != null) {
            setPointCloudsFile(value);
        }
        if ((value = settings.getProperty("pointCloud")) != null) {
            setSelectedPointCloud(value);
        }
        algebra = find(intAlgebras, settings.getProperty("intAlgebra"));
        if (algebra != null) {
            selectIntAlgebra(algebra);
        }
        if ((value = settings.getProperty("maximaCommand")) != null) {
            setMaximaCommand(value);
        }
        if ((value = settings.getProperty("lwJglPath")) != null) {
            setLwJglPath(value);
        }
        if ((value = settings.getProperty("internal")) != null) {
            setInternal(Boolean.parseBoolean(value));
        }
    }

    @Override
    protected void saveSettings(File file) {
        Properties settings = new Properties();
        settings.setProperty("internal", String.valueOf(isInternal()));
        settings.setProperty("intAlgebra", getIntAlgebraName());
        settings.setProperty("extAlgebraDir", getExtAlgebraDir().getPath());
        // Only saved when the list has an algebra; Properties rejects a null value, which an empty
        // list's selection would otherwise pass.
        if (extAlgebras.length > 0) {
            settings.setProperty("extAlgebra", getExtAlgebraName());
        }
        settings.setProperty("pointCloudsFile", getPointCloudFile().getPath());
        // Same reason: with no clouds loaded there is no selected name to store.
        if (getSelectedPointCloud() != null) {
            settings.setProperty("pointCloud", getSelectedPointCloud());
        }
        settings.setProperty("maximaCommand", getMaximaCommand());
        settings.setProperty("lwJglPath", getLwJglPath());
        try (BufferedWriter writer = Files.newBufferedWriter(file.toPath())) {
            settings.store(writer, "Fitting in geometric algebras");
        } catch (IOException ex) {
            Logger.getLogger(FitFormImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Linear search returning the first algebra whose name matches, or null when none does or the
     * name is null.
     */
    private static Algebra find(Algebra[] algebras, String name) {
        for (Algebra algebra : algebras) {
            if (algebra.name.equals(name)) {
                return algebra;
            }
        }
        return null;
    }

    /**
     * Runs the maxima command with the script on its standard input and returns the lines it
     * prints.
     */
    private List<String> runMaxima(String script) throws IOException {
        // Maxima's error output goes straight to this program's error stream, so only its standard
        // output is parsed.
        Process process = new ProcessBuilder(getMaximaCommand(), "--very-quiet")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Closing the writer ends Maxima's input, so it stops after the script instead of waiting
        // for more.
        try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write(script);
        }
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            // Blank lines are dropped, so callers see only lines with content.
            return out.lines().filter(line -> !line.isBlank()).collect(Collectors.toList());
        }
    }

    /**
     * Splits on white space and requires exactly count numbers: "0.5 -1 2" with count 3 gives
     * {0.5, -1, 2}. Too many or too few words throw an IOException, a word that is not a number a
     * NumberFormatException.
     */
    private static double[] numbers(String line, int count) throws IOException {
        String[] words = line.trim().split("\\s+");
        if (words.length != count) {
            throw new IOException("Unexpected answer from maxima: " + line);
        }
        double[] numbers = new double[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = Double.parseDouble(words[i]);
        }
        return numbers;
    }

    public static void main(String args[]) {
        // The form is built and shown on the AWT event thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new FitFormImpl().setVisible(true);
            }
        });
    }
}
