/*
 * Turns the constructor's settings into one stored key per call of generate(), which runs a fixed
 * chain. generateKeyPair makes the pair, openSshPublicKey builds the public line,
 * openSshPrivateKey or privateKeyPem writes the private text, and store updates or adds the
 * keychain entry. The settings are final fields that each step reads, so an instance holds no
 * other state, and a second call makes a new pair with a new salt. Both encoders frame SSH wire
 * data through writeString and wrap the result with pem.
 */
package com.server.auditor.ssh.client.keymanager;

import com.crystalnix.terminal.transport.ssh.keys.KeysType;
import com.crystalnix.terminal.utils.logging.ExceptionLogger;
import com.hierynomus.sshj.userauth.keyprovider.bcrypt.BCrypt;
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
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The key generator: makes a key pair of the chosen type and size
 * with the JDK, stores it in the keychain under the title (over a key of the same title) with the
 * public part as an OpenSSH line. The private part is PKCS#8 PEM, encrypted with the passphrase
 * (PBES2, the rounds as iteration count) when one is given; an Ed25519 key is written as an
 * OpenSSH private key file instead (bcrypt over the rounds and aes256-ctr with a passphrase), the
 * form that key files of that type take and that SSH clients read.
 */
public class SshKeyGenerator {

    /**
     * The same name picks both the cipher and the SecretKeyFactory that turns the passphrase into
     * its key, so the two lookups stay in step.
     */
    private static final String PBE_ALGORITHM = "PBEWithHmacSHA256AndAES_256";

    private final String title;
    private final String passphrase;
    /**
     * Bit length for RSA and DSA and curve size for ECDSA; Ed25519 ignores it.
     */
    private final int keySize;
    private final KeysType keyType;
    /**
     * The PBES2 iteration count for PEM keys, and the bcrypt rounds for an encrypted Ed25519 file.
     */
    private final int rounds;
    /**
     * Decides only whether a non-empty passphrase is stored with the key, never whether the
     * private part is encrypted.
     */
    private final boolean savePassphrase;

    public SshKeyGenerator(String title, String passphrase, int keySize, KeysType keyType, int rounds,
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
        // An RSA or DSA size the provider rejects raises InvalidParameterException, a
        // RuntimeException, and an unknown curve raises a GeneralSecurityException; the catch
        // below turns both into false.
        try {
            KeyPair keyPair = generateKeyPair();
            // The title becomes the line's comment field, as in "ssh-ed25519 AAAA... title";
            // openSshPrivateKey later takes only the second space-separated word.
            String publicKey = openSshPublicKey(keyPair.getPublic()) + " " + title;
            String privateKey = keyType == KeysType.ED25519
                    ? openSshPrivateKey(publicKey, keyPair.getPrivate().getEncoded())
                    : privateKeyPem(keyPair.getPrivate().getEncoded());
            // A null passphrase and an empty one both count as none: the private part stays
            // unencrypted and no passphrase is stored.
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
                // The curve name is built from keySize, so 384 gives secp384r1; openSshPublicKey
                // builds the matching nistp384 name from the same field.
                generator.initialize(new ECGenParameterSpec("secp" + keySize + "r1"), random);
                return generator.generateKeyPair();
            }
            case ED25519:
            default:
                // Ed25519 takes no size, and any type not matched above also ends up here.
                return KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        }
    }

    /**
     * The branch is picked by the key's JCA interface, not by keyType; each field is written as a
     * length-prefixed string, and the result is "name base64".
     */
    private String openSshPublicKey(PublicKey key) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String name;
        if (key instanceof RSAPublicKey) {
            RSAPublicKey rsa = (RSAPublicKey) key;
            name = "ssh-rsa";
            writeString(out, name.getBytes(StandardCharsets.US_ASCII));
            // BigInteger.toByteArray is two's complement, so a modulus whose top bit is set gains
            // a leading zero byte, the form SSH needs for a positive number.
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
            // Each coordinate is padded to the field's byte length: a 256-bit field gives 32
            // bytes, a 521-bit one (521+7)/8 = 66.
            int fieldBytes = (ec.getParams().getCurve().getField().getFieldSize() + 7) / 8;
            ByteArrayOutputStream point = new ByteArrayOutputStream();
            // The tag 4 marks an uncompressed point, followed by X and Y at fixed length.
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
            // After init, the cipher's encoded parameters carry the salt, the iteration count and
            // the IV it chose. Loading them as PBES2 parameters lets EncryptedPrivateKeyInfo
            // record what a reader needs to decrypt.
            parameters.init(cipher.getParameters().getEncoded());
            body = new EncryptedPrivateKeyInfo(parameters, cipher.doFinal(pkcs8)).getEncoded();
            label = "ENCRYPTED PRIVATE KEY";
        }
        return pem(label, body);
    }

    /**
     * The OpenSSH key file of an Ed25519 key: its public blob, then the private section (check
     * numbers, key type, public key, seed and public key, comment, padding), encrypted when a
     * passphrase is given.
     */
    private String openSshPrivateKey(String publicLine, byte[] pkcs8) throws GeneralSecurityException, IOException {
        // The blob ends with the 32-byte key string, so its last 32 bytes are the raw public key.
        byte[] publicBlob = Base64.getDecoder().decode(publicLine.split(" ")[1]);
        byte[] publicBytes = Arrays.copyOfRange(publicBlob, publicBlob.length - 32, publicBlob.length);
        // The last 32 bytes of the PKCS#8 encoding are taken as the private seed.
        byte[] seed = Arrays.copyOfRange(pkcs8, pkcs8.length - 32, pkcs8.length);
        boolean encrypted = passphrase != null && !passphrase.isEmpty();
        ByteArrayOutputStream section = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(section);
        // The same random number is written twice; after decryption a reader compares the two, so
        // a wrong passphrase shows as a mismatch.
        int check = new SecureRandom().nextInt();
        out.writeInt(check);
        out.writeInt(check);
        writeString(out, "ssh-ed25519".getBytes(StandardCharsets.US_ASCII));
        writeString(out, publicBytes);
        // The secret is 64 bytes: the seed in the first 32 and the public key in the last 32.
        byte[] secret = Arrays.copyOf(seed, 64);
        System.arraycopy(publicBytes, 0, secret, 32, 32);
        writeString(out, secret);
        writeString(out, title.getBytes(StandardCharsets.UTF_8));
        // Padding bytes count up 1, 2, 3 and so on until the section fills whole blocks of 16
        // bytes (8 without encryption). For example, a 150-byte section with a passphrase gets the
        // bytes 1 to 10 and reaches 160; an aligned section gets none.
        for (int pad = 1; section.size() % (encrypted ? 16 : 8) != 0; pad++) {
            out.write(pad);
        }
        byte[] body = section.toByteArray();
        ByteArrayOutputStream kdfOptions = new ByteArrayOutputStream();
        if (encrypted) {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            byte[] keyAndIv = new byte[48];
            // bcrypt pbkdf fills 48 bytes: the first 32 are the AES-256 key and the last 16 the
            // CTR counter block.
            new BCrypt().pbkdf(passphrase.getBytes(StandardCharsets.UTF_8), salt, rounds, keyAndIv);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 32, "AES"), new IvParameterSpec(keyAndIv, 32, 16));
            body = cipher.doFinal(body);
            DataOutputStream options = new DataOutputStream(kdfOptions);
            writeString(options, salt);
            // The KDF options hold the salt string, then the rounds; with no passphrase they stay
            // an empty string.
            options.writeInt(rounds);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream fileOut = new DataOutputStream(file);
        // The magic text with its zero byte is followed by the cipher name, KDF name, KDF options,
        // key count (one), public blob and private section, in that order.
        fileOut.write("openssh-key-v1\0".getBytes(StandardCharsets.US_ASCII));
        writeString(fileOut, (encrypted ? "aes256-ctr" : "none").getBytes(StandardCharsets.US_ASCII));
        writeString(fileOut, (encrypted ? "bcrypt" : "none").getBytes(StandardCharsets.US_ASCII));
        writeString(fileOut, kdfOptions.toByteArray());
        fileOut.writeInt(1);
        writeString(fileOut, publicBlob);
        writeString(fileOut, body);
        return pem("OPENSSH PRIVATE KEY", file.toByteArray());
    }

    private static String pem(String label, byte[] body) {
        // The MIME encoder breaks lines every 64 characters and adds no newline at the end, hence
        // the newline written before the END line.
        String base64 = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(body);
        return "-----BEGIN " + label + "-----\n" + base64 + "\n-----END " + label + "-----\n";
    }

    private void store(SshKeyDBModel model) {
        AppDependencies dependencies = AppDependencies.getInstance();
        // The first non-deleted key with the same label lends its local id, server id and shared
        // flag, so putItem replaces it in place instead of adding a second key with that title;
        // with no match the key is posted as new.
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

    /**
     * Right-aligns the low length bytes: a 33-byte toByteArray for a 32-byte field drops its
     * leading sign byte, and a 31-byte one gets one zero in front.
     */
    private static byte[] unsigned(BigInteger value, int length) {
        byte[] bytes = value.toByteArray();
        byte[] result = new byte[length];
        int copy = Math.min(bytes.length, length);
        System.arraycopy(bytes, bytes.length - copy, result, length - copy, copy);
        return result;
    }

    /**
     * SSH string form: a 4-byte big-endian length from writeInt, then the raw bytes.
     */
    private static void writeString(DataOutputStream out, byte[] value) throws IOException {
        out.writeInt(value.length);
        out.write(value);
    }
}
