/*
 * Encrypts and decrypts byte arrays with a 16-round cipher that works on 8-byte blocks with a
 * 16-byte key. encrypt fills an 8-byte plain buffer and calls encryptBlock each time the buffer is
 * full; decrypt reverses this block by block through decryptBlock and checks the trailer. All
 * progress is kept in instance fields, so one instance must not run two operations at the same
 * time. decrypt returns null when the length is bad, a block fails or the trailer is not zero.
 */
package com.tencent.qphone.base.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

// TEA (16 rounds) in a chained block mode with random header padding and a zero trailer.
class TeaCipher
{
  /**
   * The 8-byte plaintext block being filled during encryption.
   */
  private byte[] plain;
  /**
   * During encryption, the previous chained plaintext block; during decryption, the block just
   * deciphered.
   */
  private byte[] prePlain;
  /**
   * Result buffer, sized in advance for the whole output.
   */
  private byte[] out;
  /**
   * Offset of the current block in the ciphertext; it grows by 8 per block.
   */
  private int crypt;
  /**
   * Offset of the previous ciphertext block, which chaining XORs into the next block.
   */
  private int preCrypt;
  /**
   * Index within the current 8-byte block; a value of 8 means the block is full.
   */
  private int pos;
  private int padding;
  private byte[] key;
  /**
   * Count of ciphertext bytes consumed during decryption, used to stop decryptBlock at the end of
   * the input.
   */
  private int contextStart;
  /**
   * True until the first block is encrypted. That block is chained with prePlain; later blocks are
   * chained with the previous ciphertext block.
   */
  private boolean header = true;
  private Random random = new SecureRandom();

  /**
   * Reads paramInt2 bytes big-endian, at most 8, starting at paramInt1. For example, bytes 00 00
   * 01 02 with length 4 give 258. Every caller here passes 4, so the result fits in 32 bits.
   */
  private static long getUnsignedInt(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    long l = 0L;
    int end = paramInt2 > 8 ? paramInt1 + 8 : paramInt1 + paramInt2;
    for (; paramInt1 < end; paramInt1++)
      l = l << 8 | paramArrayOfByte[paramInt1] & 0xff;
    return l >>> 32 | 0xffffffffL & l;
  }

  /**
   * Decrypts paramInt2 bytes at offset paramInt1; the length must be a multiple of 8 and at least
   * 16. The message length is the total minus the fill length minus 10; for example, 24 bytes with
   * fill 5 give 9 bytes. Returns null if the length rule fails, the count is negative, a block
   * fails or a trailer byte is not zero.
   */
  protected byte[] decrypt(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2)
  {
    this.preCrypt = 0;
    this.crypt = 0;
    this.key = paramArrayOfByte2;
    // Starts as zeros, so the first block is XORed with zeros, matching encryption; after the
    // first decryptBlock it refers to the input itself.
    byte[] cryptBuffer = new byte[paramInt1 + 8];
    byte[] result;
    if (paramInt2 % 8 == 0 && paramInt2 >= 16)
    {
      this.prePlain = decipher(paramArrayOfByte1, paramInt1);
      // Encryption stored the fill length, 0 to 7, in the low 3 bits of the first byte.
      this.pos = this.prePlain[0] & 7;
      int count = paramInt2 - this.pos - 10;
      if (count >= 0)
      {
        for (int m = paramInt1; m < cryptBuffer.length; m++)
          cryptBuffer[m] = 0;
        this.out = new byte[count];
        this.preCrypt = 0;
        this.crypt = 8;
        this.contextStart = 8;
        // Moves past the length byte and the fill bytes; the loop below then skips the two extra
        // random bytes that encryption added.
        this.pos++;
        this.padding = 1;
        while (this.padding <= 2)
        {
          if (this.pos < 8)
          {
            this.pos++;
            this.padding++;
          }
          if (this.pos == 8)
          {
            if (!decryptBlock(paramArrayOfByte1, paramInt1, paramInt2))
              return null;
            cryptBuffer = paramArrayOfByte1;
          }
        }
        int m = 0;
        // Each output byte is the deciphered byte XORed with the ciphertext byte at the same
        // position in the previous block, which reverses the chaining in encryptBlock.
        while (count != 0)
        {
          if (this.pos < 8)
          {
            this.out[m] = (byte)(cryptBuffer[this.preCrypt + paramInt1 + this.pos] ^ this.prePlain[this.pos]);
            m++;
            count--;
            this.pos++;
          }
          if (this.pos == 8)
          {
            // preCrypt is set to the block just read before decryptBlock advances crypt.
            this.preCrypt = this.crypt - 8;
            if (!decryptBlock(paramArrayOfByte1, paramInt1, paramInt2))
              return null;
            cryptBuffer = paramArrayOfByte1;
          }
        }
        // Checks the seven trailer bytes; any nonzero byte means a wrong key or damaged data, and
        // the result is null.
        this.padding = 1;
        while (this.padding < 8)
        {
          if (this.pos < 8)
          {
            if ((cryptBuffer[this.preCrypt + paramInt1 + this.pos] ^ this.prePlain[this.pos]) != 0)
              return null;
            this.pos++;
          }
          if (this.pos == 8)
          {
            this.preCrypt = this.crypt;
            if (!decryptBlock(paramArrayOfByte1, paramInt1, paramInt2))
              return null;
            cryptBuffer = paramArrayOfByte1;
          }
          this.padding++;
        }
        return this.out;
      }
      result = null;
    }
    else
    {
      result = null;
    }
    return result;
  }

  protected byte[] decrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    return decrypt(paramArrayOfByte1, 0, paramArrayOfByte1.length, paramArrayOfByte2);
  }

  /**
   * The output length is the data length plus 10 fixed bytes (one length byte, two random bytes,
   * seven zero bytes) plus 0 to 7 fill bytes that round the total up to a multiple of 8. Example:
   * 9 bytes give (9+10)%8 = 3, so fill = 8-3 = 5 and the output is 24 bytes.
   */
  private byte[] encrypt(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2)
  {
    this.plain = new byte[8];
    this.prePlain = new byte[8];
    this.pos = 1;
    this.padding = 0;
    this.preCrypt = 0;
    this.crypt = 0;
    this.key = paramArrayOfByte2;
    this.header = true;
    this.pos = (paramInt2 + 10) % 8;
    if (this.pos != 0)
      this.pos = 8 - this.pos;
    this.out = new byte[this.pos + paramInt2 + 10];
    // The top 5 bits of the first byte are random and the low 3 bits hold the fill length, which
    // decrypt reads back.
    this.plain[0] = (byte)(rand() & 0xf8 | this.pos);
    for (int m = 1; m <= this.pos; m++)
      this.plain[m] = (byte)(rand() & 0xff);
    this.pos++;
    for (int m = 0; m < 8; m++)
      this.prePlain[m] = 0;
    this.padding = 1;
    // Two more random bytes follow the fill bytes. encryptBlock runs whenever the buffer reaches 8
    // bytes and sets pos back to 0.
    while (this.padding <= 2)
    {
      if (this.pos < 8)
      {
        this.plain[this.pos++] = (byte)(rand() & 0xff);
        this.padding++;
      }
      if (this.pos == 8)
        encryptBlock();
    }
    // Copies the data in, encrypting each block as soon as it is full.
    while (paramInt2 > 0)
    {
      if (this.pos < 8)
      {
        this.plain[this.pos++] = paramArrayOfByte1[paramInt1++];
        paramInt2--;
      }
      if (this.pos == 8)
        encryptBlock();
    }
    // Seven zero bytes end the message, and decrypt rejects input whose trailer is not zero.
    // Because the total is a multiple of 8, the last zero byte always completes the final block.
    this.padding = 1;
    while (this.padding <= 7)
    {
      if (this.pos < 8)
      {
        this.plain[this.pos++] = 0;
        this.padding++;
      }
      if (this.pos == 8)
        encryptBlock();
    }
    return this.out;
  }

  protected byte[] encrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    return encrypt(paramArrayOfByte1, 0, paramArrayOfByte1.length, paramArrayOfByte2);
  }

  /**
   * Enciphers one 8-byte block as two big-endian 32-bit halves with four 32-bit key words. Every
   * sum is masked to 32 bits because the values are held in longs. Returns null only if writing
   * the output stream fails.
   */
  private byte[] encipher(byte[] paramArrayOfByte)
  {
    int rounds = 16;
    try
    {
      long y = getUnsignedInt(paramArrayOfByte, 0, 4);
      long z = getUnsignedInt(paramArrayOfByte, 4, 4);
      long k0 = getUnsignedInt(this.key, 0, 4);
      long k1 = getUnsignedInt(this.key, 4, 4);
      long k2 = getUnsignedInt(this.key, 8, 4);
      long k3 = getUnsignedInt(this.key, 12, 4);
      long sum = 0L;
      long delta = ~0x61c88646L & 0xffffffffL;
      while (rounds-- > 0)
      {
        sum = sum + delta & 0xffffffffL;
        y = y + ((z << 4) + k0 ^ z + sum ^ (z >>> 5) + k1) & 0xffffffffL;
        z = z + ((y << 4) + k2 ^ y + sum ^ (y >>> 5) + k3) & 0xffffffffL;
      }
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(8);
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      localDataOutputStream.writeInt((int)y);
      localDataOutputStream.writeInt((int)z);
      localDataOutputStream.close();
      return localByteArrayOutputStream.toByteArray();
    }
    catch (IOException localIOException)
    {
      return null;
    }
  }

  /**
   * Runs the rounds of encipher backwards: it updates z before y and subtracts delta from sum
   * after each round.
   */
  private byte[] decipher(byte[] paramArrayOfByte, int paramInt)
  {
    int rounds = 16;
    try
    {
      long y = getUnsignedInt(paramArrayOfByte, paramInt, 4);
      long z = getUnsignedInt(paramArrayOfByte, paramInt + 4, 4);
      long k0 = getUnsignedInt(this.key, 0, 4);
      long k1 = getUnsignedInt(this.key, 4, 4);
      long k2 = getUnsignedInt(this.key, 8, 4);
      long k3 = getUnsignedInt(this.key, 12, 4);
      long sum = ~0x1c88646fL & 0xffffffffL;
      long delta = ~0x61c88646L & 0xffffffffL;
      while (rounds-- > 0)
      {
        z = z - ((y << 4) + k2 ^ y + sum ^ (y >>> 5) + k3) & 0xffffffffL;
        y = y - ((z << 4) + k0 ^ z + sum ^ (z >>> 5) + k1) & 0xffffffffL;
        sum = sum - delta & 0xffffffffL;
      }
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(8);
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      localDataOutputStream.writeInt((int)y);
      localDataOutputStream.writeInt((int)z);
      localDataOutputStream.close();
      return localByteArrayOutputStream.toByteArray();
    }
    catch (IOException localIOException)
    {
      return null;
    }
  }

  private byte[] decipher(byte[] paramArrayOfByte)
  {
    return decipher(paramArrayOfByte, 0);
  }

  /**
   * XORs plain with the previous ciphertext block (prePlain for the first block), enciphers it,
   * and XORs the result with the previous plaintext before writing it at crypt in out. The chained
   * plaintext becomes the new prePlain, and crypt grows by 8.
   */
  private void encryptBlock()
  {
    this.pos = 0;
    while (this.pos < 8)
    {
      if (this.header)
        this.plain[this.pos] ^= this.prePlain[this.pos];
      else
        this.plain[this.pos] ^= this.out[this.preCrypt + this.pos];
      this.pos++;
    }
    System.arraycopy(encipher(this.plain), 0, this.out, this.crypt, 8);
    this.pos = 0;
    while (this.pos < 8)
    {
      this.out[this.crypt + this.pos] ^= this.prePlain[this.pos];
      this.pos++;
    }
    System.arraycopy(this.plain, 0, this.prePlain, 0, 8);
    this.preCrypt = this.crypt;
    this.crypt += 8;
    this.pos = 0;
    this.header = false;
  }

  /**
   * XORs the next 8 ciphertext bytes into prePlain and deciphers the result, which yields the next
   * chained block. Returns true without deciphering once contextStart reaches the input length
   * after the last block; returns false only if decipher fails.
   */
  private boolean decryptBlock(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    boolean bool = true;
    this.pos = 0;
    while (this.pos < 8)
    {
      if (this.contextStart + this.pos >= paramInt2)
        return bool;
      this.prePlain[this.pos] ^= paramArrayOfByte[this.crypt + paramInt1 + this.pos];
      this.pos++;
    }
    this.prePlain = decipher(this.prePlain);
    if (this.prePlain == null)
    {
      bool = false;
    }
    else
    {
      this.contextStart += 8;
      this.crypt += 8;
      this.pos = 0;
    }
    return bool;
  }

  private int rand()
  {
    return random.nextInt();
  }

  /**
   * Decrypts the whole array; if decryption fails, returns paramInt random bytes instead.
   */
  private byte[] decryptOrRandom(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt)
  {
    byte[] arrayOfByte = decrypt(paramArrayOfByte1, 0, paramArrayOfByte1.length, paramArrayOfByte2);
    if (arrayOfByte == null)
      return randomBytes(paramInt);
    return arrayOfByte;
  }

  private byte[] randomBytes(int paramInt)
  {
    byte[] arrayOfByte = new byte[paramInt];
    random.nextBytes(arrayOfByte);
    return arrayOfByte;
  }
}
