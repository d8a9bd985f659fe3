package com.nokia.em.poseidon.comm.ftp;

/**
 * Replacement of the platform's FTP service; the library calls no member.
 */
public interface FtpService {
}
