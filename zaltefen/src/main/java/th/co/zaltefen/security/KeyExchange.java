/*
 * Runs the client side of a finite-field Diffie-Hellman exchange. isInitialKeySuccessed must be
 * called first: it parses p and g, generates a key pair, and keeps the private key and the public
 * value Y. getPublicKey then gives Y as a decimal string to send to the peer. getDHKeyExchanges
 * takes the peer's decimal value and derives at most 64 bytes of shared secret. genDhParams is a
 * separate static helper.
 */
package th.co.zaltefen.security;

import android.annotation.SuppressLint;
import android.util.Log;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import th.co.zaltefen.fungus.admin.Debugger;
import th.co.zaltefen.utils.Hex;

public final class KeyExchange {
  private static final String ALGORITHM_DH = "DH";
  /**
   * Used only as KEY_SIZE-1, the private exponent length in bits passed to the parameter spec.
   */
  private static final int KEY_SIZE = 512;
  /**
   * KEY_PRIME and KEY_BASE are decimal strings that the no-argument isInitialKeySuccessed parses
   * as p and g.
   */
  private static final String KEY_PRIME = "12643028077683279607906796020242489875094338070035587238614162092701550040436378801534182931853185564487284528591485743384266154010685657271171702721449479";
  private static final String KEY_BASE = "8752504226215552551864088659408349128914312345210631185053213759983311268982784063362894672314713645849348062316226054164346307206171083708917729683912974";

  private BigInteger p=null;
  private BigInteger g=null;
  private KeyPair aPair;
  private KeyAgreement aKeyAgree;
  private BigInteger publickey;
  private KeyAgreement aliceKeyAgree;
  private KeyPair aliceKpair;
  private DHPrivateKey privateKey;
  private byte[] secretKey;

  public boolean isInitialKeySuccessed() {
    return isInitialKeySuccessed(KEY_PRIME, KEY_BASE);
  }

  /**
   * A null argument or a non-decimal string is caught and gives false. If only g fails to parse, p
   * has already been overwritten.
   */
  public boolean isInitialKeySuccessed(String p, String g) {
    try {
      this.p = new BigInteger(p);
      this.g = new BigInteger(g);
      return initailDHKeyExchange();
    } catch(NullPointerException ex) {
      ex.printStackTrace();
    } catch(NumberFormatException ex) {
      ex.printStackTrace();
    }
    return false;
  }

  @SuppressLint("TrulyRandom")
  public static String genDhParams(int length){
    try {
      AlgorithmParameterGenerator paramGen = AlgorithmParameterGenerator.getInstance(ALGORITHM_DH);
      paramGen.init(length, new SecureRandom());
      AlgorithmParameters params = paramGen.generateParameters();
      DHParameterSpec dhSpec = params.getParameterSpec(DHParameterSpec.class);
      // Returns p, g and the private-value length l joined by commas, or null if DH parameters
      // can't be made. The length argument is the prime size in bits, and any unchecked error
      // thrown by init passes through to the caller.
      return dhSpec.getP()+","+dhSpec.getG()+","+dhSpec.getL();
    } catch (NoSuchAlgorithmException| InvalidParameterSpecException e) {
      return null;
    }
  }


  private PublicKey getConvertStringToPublicKey(String publicKeyString) throws Exception {
    X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKeyString.getBytes());
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);
    System.out.println(publicKey);
    return publicKey;
  }
  
  private void initailDHKeyExchangeNew() {
    try {
      DHParameterSpec dhParams = new DHParameterSpec(p, g);
      KeyPairGenerator keyGen = KeyPairGenerator.getInstance(ALGORITHM_DH);
      keyGen.initialize(dhParams, new SecureRandom());
      aKeyAgree = KeyAgreement.getInstance("DH");
      aPair = keyGen.generateKeyPair();
      aKeyAgree.init(aPair.getPrivate());
    }  catch (NoSuchAlgorithmException e) {
    } catch (InvalidAlgorithmParameterException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    }
  }
  
  private boolean initailDHKeyExchange() {
    try {
      // The third argument sets the private exponent length to KEY_SIZE-1 bits, whatever the
      // actual size of p is.
      DHParameterSpec dhSkipParamSpec = new DHParameterSpec(p, g, KEY_SIZE-1);
      KeyPairGenerator aliceKpairGen = KeyPairGenerator.getInstance(ALGORITHM_DH);
      aliceKpairGen.initialize(dhSkipParamSpec);
      aliceKpair = aliceKpairGen.generateKeyPair();

      aliceKeyAgree = KeyAgreement.getInstance(ALGORITHM_DH);
      aliceKeyAgree.init(aliceKpair.getPrivate());

      DHPublicKey alicePublicKey = (DHPublicKey) aliceKpair.getPublic();
      this.privateKey = (DHPrivateKey) aliceKpair.getPrivate();
      this.publickey =  alicePublicKey.getY();
      return true;
    } catch (InvalidAlgorithmParameterException e) {
      Log.e("InvalidAlgorithmParameterException", e.getMessage());
    } catch (NoSuchAlgorithmException e) {
      Log.e("NoSuchAlgorithmException", e.getMessage());
    } catch (InvalidKeyException e) {
      Log.e("InvalidKeyException", e.getMessage());
    }
    return false;
  }

  public String getPublicKey() {
    String decPublicKey = ""; 
    try {
      // Before a successful initialisation, publickey is null; the NullPointerException is caught
      // and an empty string is returned.
      decPublicKey = this.publickey.toString(10);  
    } catch (Exception e) {
      e.printStackTrace();
    }  
    return decPublicKey;
  }
  
  @SuppressLint("DefaultLocale")
  public byte[] getDHKeyExchanges(String peerPublicKey) {
    try {
      BigInteger peerPublicValue = new BigInteger(peerPublicKey, 10);   
      // Accepts only values with 1 < y < p-1; 0, 1 and p-1 return null, because they would force
      // the shared secret into a tiny fixed set. If no initialisation has run, p is null, and the
      // exception path also returns null.
      if (peerPublicValue.compareTo(BigInteger.ONE) <= 0 || peerPublicValue.compareTo(p.subtract(BigInteger.ONE)) >= 0) {
        Log.e("KeyExchange Error", "Public value out of range");
        return null;
      }
      // Computes y^x mod p directly with the stored private exponent; the KeyAgreement object is
      // not used here.
      BigInteger sharedSecret = peerPublicValue.modPow(this.privateKey.getX(), p);  
      // toByteArray gives big-endian two's complement, so the array can have an extra leading zero
      // sign byte. It can also be shorter than p when the secret starts with zero bytes.
      secretKey = sharedSecret.toByteArray();
      int maxBytes = 64;
      // keep only the last maxBytes bytes of the shared secret
      if (secretKey.length > maxBytes) { 
        Debugger.logI("secretKey client", "Before: "+Hex.getHexString(secretKey).length());
        byte[] secret = new byte[maxBytes];
        int count = 0;
        // For a 65-byte array the offset is 1, so bytes 1 to 64 are copied and the leading byte is
        // dropped. Arrays of 64 bytes or fewer are returned unchanged.
        int offset = (secretKey.length-maxBytes);
        
        for(int i=offset; i < secretKey.length; i++) {
          secret[count++] = secretKey[i];
        }
        secretKey = secret;
      }

      Debugger.logI("secretKey client", "After: "+Hex.getHexString(secretKey).length());  
      return secretKey;
    } catch (Exception e) {
      Log.e( "KeyExchange Error", e.getMessage());
    }
    return null;
  }
}
