package fitting.fittingNd;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A geometric algebra read from a definition file with one line per base vector:
 * baseVector;signature;coefficient. The coefficient is that base vector's coefficient in an
 * embedded point, written as a Maxima expression in x, y and z.
 */
public class Algebra {

    public final String name;
    /**
     * The three lists run in parallel: index i in each describes the same base vector, in file
     * order.
     */
    final List<String> baseVectors = new ArrayList<>();
    final List<Integer> signatures = new ArrayList<>();
    final List<String> coefficients = new ArrayList<>();

    public Algebra(String name, BufferedReader reader) throws IOException {
        this.name = name;
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.isBlank()) {
                // The limit of 3 keeps any further semicolons inside the coefficient expression. A
                // line with fewer than three fields, or a signature that is not an integer, throws
                // a RuntimeException.
                String[] parts = line.split(";", 3);
                baseVectors.add(parts[0].trim());
                signatures.add(Integer.valueOf(parts[1].trim()));
                coefficients.add(parts[2].trim());
            }
        }
    }

    /**
     * The combo boxes show this.
     */
    @Override
    public String toString() {
        return name;
    }
}
