package com.server.auditor.ssh.client.keymanager;

import com.crystalnix.terminal.transport.ssh.keys.KeysType;
import com.crystalnix.terminal.utils.logging.ExceptionLogger;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * The key generator (the first commit names it so): makes a key pair of the chosen type and size
 * with the JDK, stores it in the keychain under the title (over a key of the same title) with the
 * public part as an OpenSSH line and the private part as PKCS#8 PEM, encrypted with the passphrase
 * (PBES2, the rounds as iteration count) when one is given.
 */
public class HistoryUpdatedEvent {

    private static final String PBE_ALGORITHM = "PBEWithHmacSHA256AndAES_256";

    private final String title;
    private final String passphrase;
    private final int keySize;
    private final KeysType keyType;
    private final int rounds;
    private final boolean savePassphrase;

    public HistoryUpdatedEvent(String title, String passphrase, int keySize, KeysType keyType, int rounds,
                               boolean savePassphrase) {
        this.title = title;
        this.passphrase = passphrase;
        this.keySize = keySize;
        this.keyType = keyType;
        this.rounds = rounds;
        this.savePassphrase = savePassphrase;
    }

    /**
     * True once the key is stored; a type or size the JDK cannot generate gives false.
     */
    public boolean generate() {
        try {
            KeyPair keyPair = generateKeyPair();
            String publicKey = openSshPublicKey(keyPair.getPublic()) + " " + title;
            String privateKey = privateKeyPem(keyPair.getPrivate().getEncoded());
            boolean hasPassphrase = passphrase != null && !passphrase.isEmpty();
            SshKeyDBModel model = new SshKeyDBModel(title, privateKey, publicKey,
                    hasPassphrase && savePassphrase ? passphrase : null, keyType.name().toLowerCase(Locale.ROOT));
            store(model);
            return true;
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            ExceptionLogger.logException(e);
            return false;
        }
    }

    private KeyPair generateKeyPair() throws GeneralSecurityException {
        SecureRandom random = new SecureRandom();
        switch (keyType) {
            case RSA: {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(keySize, random);
                return generator.generateKeyPair();
            }
            case DSA: {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
                generator.initialize(keySize, random);
                return generator.generateKeyPair();
            }
            case ECDSA: {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp" + keySize + "r1"), random);
                return generator.generateKeyPair();
            }
            case ED25519:
            default:
                return KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        }
    }

    private String openSshPublicKey(PublicKey key) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String name;
        if (key instanceof RSAPublicKey) {
            RSAPublicKey rsa = (RSAPublicKey) key;
            name = "ssh-rsa";
            writeString(out, name.getBytes(StandardCharsets.US_ASCII));
            writeString(out, rsa.getPublicExponent().toByteArray());
            writeString(out, rsa.getModulus().toByteArray());
        } else if (key instanceof DSAPublicKey) {
            DSAPublicKey dsa = (DSAPublicKey) key;
            name = "ssh-dss";
            writeString(out, name.getBytes(StandardCharsets.US_ASCII));
            writeString(out, dsa.getParams().getP().toByteArray());
            writeString(out, dsa.getParams().getQ().toByteArray());
            writeString(out, dsa.getParams().getG().toByteArray());
            writeString(out, dsa.getY().toByteArray());
        } else if (key instanceof ECPublicKey) {
            ECPublicKey ec = (ECPublicKey) key;
            String curve = "nistp" + keySize;
            name = "ecdsa-sha2-" + curve;
            int fieldBytes = (ec.getParams().getCurve().getField().getFieldSize() + 7) / 8;
            ByteArrayOutputStream point = new ByteArrayOutputStream();
            point.write(4);
            point.write(unsigned(ec.getW().getAffineX(), fieldBytes));
            point.write(unsigned(ec.getW().getAffineY(), fieldBytes));
            writeString(out, name.getBytes(StandardCharsets.US_ASCII));
            writeString(out, curve.getBytes(StandardCharsets.US_ASCII));
            writeString(out, point.toByteArray());
        } else {
            // Ed25519: the X.509 form ends with the 32 bytes of the public key.
            byte[] encoded = key.getEncoded();
            name = "ssh-ed25519";
            writeString(out, name.getBytes(StandardCharsets.US_ASCII));
            writeString(out, Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length));
        }
        return name + " " + Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private String privateKeyPem(byte[] pkcs8) throws GeneralSecurityException, IOException {
        String label = "PRIVATE KEY";
        byte[] body = pkcs8;
        if (passphrase != null && !passphrase.isEmpty()) {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            PBEKeySpec keySpec = new PBEKeySpec(passphrase.toCharArray());
            Cipher cipher = Cipher.getInstance(PBE_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(PBE_ALGORITHM).generateSecret(keySpec),
                    new PBEParameterSpec(salt, rounds));
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("PBES2");
            parameters.init(cipher.getParameters().getEncoded());
            body = new EncryptedPrivateKeyInfo(parameters, cipher.doFinal(pkcs8)).getEncoded();
            label = "ENCRYPTED PRIVATE KEY";
        }
        String base64 = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(body);
        return "-----BEGIN " + label + "-----\n" + base64 + "\n-----END " + label + "-----\n";
    }

    private void store(SshKeyDBModel model) {
        AppDependencies dependencies = AppDependencies.getInstance();
        for (SshKeyDBModel existing : dependencies.getSshKeyDbAdapter().getItemListWhichNotDeleted()) {
            if (title.equals(existing.getLabel())) {
                model.setIdInDatabase(existing.getIdInDatabase());
                model.setIdOnServer(existing.getIdOnServer());
                model.setShared(existing.isShared());
                dependencies.getSshKeyApiAdapter().putItem(model);
                return;
            }
        }
        dependencies.getSshKeyApiAdapter().postItem(model);
    }

    private static byte[] unsigned(BigInteger value, int length) {
        byte[] bytes = value.toByteArray();
        byte[] result = new byte[length];
        int copy = Math.min(bytes.length, length);
        System.arraycopy(bytes, bytes.length - copy, result, length - copy, copy);
        return result;
    }

    private static void writeString(DataOutputStream out, byte[] value) throws IOException {
        out.writeInt(value.length);
        out.write(value);
    }
}
