/*
 * Checks the Certificate readers against a real EC key pair. setUp runs the JDK keytool twice for
 * every test: once to create a PKCS12 store holding one self-signed entry, and once to export that
 * entry's certificate as PEM. Each test then reads those files back. The certificate read from the
 * PEM file is the reference that the Base64 and key-entry reads are compared with. The failure
 * test expects null, not an exception, for every unreadable input.
 */
package com.almevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

/** The key store and certificate are made at test time with the JDK's keytool. */
@RunWith(RobolectricTestRunner.class)
public class CertificateTest {
    private static final String PASSWORD = "secret1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File p12;
    private File pem;

    /**
     * Runs keytool from the JVM that runs the tests (java.home), so no keytool has to be on the
     * PATH. stderr is merged into stdout, and the whole output is read before waitFor, so a full
     * pipe cannot stall the process. That output becomes the assertion message when the exit code
     * is not 0.
     */
    private void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
    }

    @Before
    public void setUp() throws Exception {
        p12 = new File(tmp.getRoot(), "client.p12");
        pem = new File(tmp.getRoot(), "client.pem");
        // A validity of 2 days keeps the certificate valid while the tests run. The key and the
        // store share PASSWORD, the one password the tests pass to the readers.
        keytool("-genkeypair", "-alias", "client", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=Test Client",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        // -rfc writes the certificate as PEM text rather than binary DER.
        keytool("-exportcert", "-rfc", "-alias", "client", "-keystore", p12.getPath(), "-storepass", PASSWORD, "-file", pem.getPath());
    }

    @Test
    public void aCaCertificateIsReadFromAFileAndFromBase64() throws Exception {
        X509Certificate fromFile = Certificate.readCaCertificate(pem.getPath());
        // The parsed certificate's DER bytes are Base64-encoded, so readCaCertificateContents gets
        // Base64 DER with no PEM header lines.
        String der = Base64.encodeToString(fromFile.getEncoded(), Base64.DEFAULT);
        X509Certificate fromText = Certificate.readCaCertificateContents(der);

        assertEquals("CN=Test Client", fromFile.getSubjectX500Principal().getName());
        // X509Certificate equality compares the encoded forms, so this shows both readers produced
        // the same certificate.
        assertEquals(fromFile, fromText);
    }

    @Test
    public void theClientKeyEntryIsReadFromAPkcs12FileAndFromBase64() throws Exception {
        Certificate.PKCS12KeyEntry entry = Certificate.readClientKeyEntryFile(p12.getPath(), PASSWORD);
        Certificate.PKCS12KeyEntry fromText = Certificate.readClientKeyEntryContents(
                Base64.encodeToString(Files.readAllBytes(p12.toPath()), Base64.DEFAULT), PASSWORD);

        assertEquals("client", entry.getAlias());
        assertEquals("EC", entry.getPrivateKey().getAlgorithm());
        // A keytool self-signed entry carries exactly one certificate, the same one that was
        // exported to PEM.
        assertEquals(Certificate.readCaCertificate(pem.getPath()), entry.getCertificate());
        assertEquals(1, entry.getCertificateChain().length);
        assertEquals("client", fromText.getAlias());
        assertEquals(entry.getPrivateKey(), fromText.getPrivateKey());
    }

    @Test
    public void unreadableInputGivesNull() throws Exception {
        // This store holds only a trusted certificate entry and no private key, so reading a
        // client key entry from it must give null.
        File trustOnly = new File(tmp.getRoot(), "trust.p12");
        keytool("-importcert", "-noprompt", "-alias", "ca", "-file", pem.getPath(), "-storetype", "PKCS12",
                "-keystore", trustOnly.getPath(), "-storepass", PASSWORD);

        assertNull(Certificate.readClientKeyEntryFile(p12.getPath(), "wrong"));
        assertNull(Certificate.readClientKeyEntryFile(trustOnly.getPath(), PASSWORD));
        assertNull(Certificate.readCaCertificate(new File(tmp.getRoot(), "missing.pem").getPath()));
        // A PKCS12 file is binary key-store data, not a certificate, so readCaCertificate gives
        // null for it too.
        assertNull(Certificate.readCaCertificate(p12.getPath()));
        assertNull(Certificate.readCaCertificateContents(Base64.encodeToString("not a certificate".getBytes(), Base64.DEFAULT)));
    }
}
