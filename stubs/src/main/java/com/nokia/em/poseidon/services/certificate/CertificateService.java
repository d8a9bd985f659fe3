package com.nokia.em.poseidon.services.certificate;

/**
 * Replacement of the platform's certificate service; the library calls no member.
 */
public interface CertificateService {
}
