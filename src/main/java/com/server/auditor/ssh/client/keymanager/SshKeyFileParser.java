package com.server.auditor.ssh.client.keymanager;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.Buffer;
import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.userauth.password.PasswordUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PublicKey;
import java.util.Base64;
import java.util.regex.Matcher;

/**
 * Reads an SSH key file: a private key in PEM or OpenSSH form (with its ".pub" beside it when
 * there is one) or a lone public key line. The key is labelled with the file name.
 */
public class SshKeyFileParser {

    public SshKeyDBModel parse(String path) throws IOException {
        File file = new File(path);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        String label = labelOf(file.getName());

        Matcher privateMatch = KeyRegExManager.getInstance().getPrivateKeyPattern().toPattern().matcher(text);
        if (privateMatch.find()) {
            String privateKey = privateMatch.group();
            String publicKey = "";
            File publicFile = new File(path + ".pub");
            if (publicFile.isFile()) {
                String publicText = new String(Files.readAllBytes(publicFile.toPath()), StandardCharsets.UTF_8);
                Matcher publicMatch = KeyRegExManager.getInstance().getPublicKeyPattern().toPattern().matcher(publicText);
                if (publicMatch.find()) {
                    publicKey = publicMatch.group();
                }
            }
            return new SshKeyDBModel(label, privateKey, publicKey, "", keyType(privateMatch.group(1), publicKey));
        }

        Matcher publicMatch = KeyRegExManager.getInstance().getPublicKeyPattern().toPattern().matcher(text);
        if (publicMatch.find()) {
            String publicKey = publicMatch.group();
            return new SshKeyDBModel(label, "", publicKey, "", keyType("", publicKey));
        }
        throw new IOException("No SSH key in " + file.getName());
    }

    /**
     * The OpenSSH public line of a private key in PEM or OpenSSH form, opened with the passphrase
     * (an empty one for an encrypted key fails as a wrong one does).
     */
    static String publicKeyOf(String privateKey, String passphrase) throws IOException {
        PublicKey key = new SSHClient().loadKeys(privateKey, null, PasswordUtils.createOneOff(passphrase.toCharArray())).getPublic();
        return KeyType.fromKey(key) + " " + Base64.getEncoder().encodeToString(new Buffer.PlainBuffer().putPublicKey(key).getCompactData());
    }

    private static String labelOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    static String keyType(String pemType, String publicKey) {
        if (publicKey.startsWith("ssh-ed25519")) {
            return "ed25519";
        }
        if (publicKey.startsWith("ecdsa-")) {
            return "ecdsa";
        }
        if (publicKey.startsWith("ssh-dss")) {
            return "dsa";
        }
        if (publicKey.startsWith("ssh-rsa")) {
            return "rsa";
        }
        String type = pemType.trim().toLowerCase(java.util.Locale.ROOT);
        if (type.equals("ec")) {
            return "ecdsa";
        }
        return type.isEmpty() ? "unknown" : type;
    }
}
