package launcher;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * An {@link EntityResolver} that maps the simulation-settings DTD
 * to the {@code dtdpath} resource named in the application's
 * configuration bundle.
 *
 * <p>If the system ID ends with the value of the {@code dtdfile}
 * configuration key the resource is opened as an {@link InputSource};
 * for all other system IDs {@code null} is returned, causing the parser
 * to use its default logic.</p>
 */
final class DtdResolver implements EntityResolver {

    /**
     * Constructs the resolver for the given launcher.
     *
     * @param launcher  the launcher setting up the parser (not used)
     */
    DtdResolver(Launcher launcher) {
    }

    /**
     * Returns a short descriptive string.
     *
     * @return the literal string {@code "resolveEntity"}
     */
    @Override
    public final String toString() {
        return "resolveEntity";
    }

    /**
     * Resolves the entity identified by {@code systemId} to an
     * {@link InputSource}.
     *
     * <p>If the system ID ends with the value stored for the
     * {@code dtdfile} configuration key, this method loads the resource
     * named by the {@code dtdpath} key from the system class loader.
     * Any other system ID causes {@code null} to be returned, deferring to
     * the parser's default resolution.</p>
     *
     * @param publicId  the public identifier of the DTD (ignored)
     * @param systemId  the system identifier reported by the parser
     * @return an {@link InputSource} for the DTD, or {@code null} to use
     *         the parser's default resolver
     * @throws IllegalStateException if the DTD resource cannot be found
     */
    @Override
    public final InputSource resolveEntity(final String publicId,
                                           final String systemId) {

        if (systemId.endsWith(
                Launcher.configBundle.getString("dtdfile"))) {
            InputStream istr = ClassLoader.getSystemClassLoader()
                    .getResourceAsStream(Launcher.configBundle.getString("dtdpath"));
            if (istr == null) {
                throw new IllegalStateException(
                        "No resource found [" +
                        Launcher.configBundle.getString("dtdfile") +
                        "]");
            }
            return new InputSource(new InputStreamReader(istr));
        }
        return null;
    }
}
