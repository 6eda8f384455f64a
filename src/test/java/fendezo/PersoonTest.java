/*
 * Captures standard output to check the exact text printed by Persoon.main and by
 * PrintBeschrijving.
 */
package fendezo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class PersoonTest {

    /**
     * System.out is swapped for a buffer and restored in finally, even if the action throws.
     * Carriage returns are removed so the expected strings can use only line feeds on any
     * platform.
     */
    static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString().replace("\r", "");
    }

    @Test
    void mainSendsThroughEachSocket() {
        // The exact order is pinned, including the two consecutive NormalSocketEx lines.
        assertEquals("Send 'test message' using NormalSocket\n"
            + "Send 'test message' using EncrypedSocket\n"
            + "Send 'test message' using NormalSocketEx\n"
            + "Send 'test message' using NormalSocketEx\n"
            + "Send 'test' using NormalSocket\n",
            printed(() -> Persoon.main(new String[0])));
    }

    @Test
    void printBeschrijvingPrintsNameAndAge() {
        Persoon persoon = new Persoon();
        persoon.setName("Jan");
        persoon.setLeeftijd(42);
        // Name and age are printed on separate lines, followed by an empty line.
        assertEquals("Jan is \n42\n jaar oud.\n\n", printed(persoon::PrintBeschrijving));
    }
}
