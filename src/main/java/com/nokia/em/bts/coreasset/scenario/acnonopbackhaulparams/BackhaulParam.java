/*
 * Lists the backhaul parameters, each paired with the name of the XML element that holds it. The
 * constants come as primary and secondary pairs of IP address and FQDN for three servers. These
 * are followed by the CMP server's address, FQDN, port and directory, and by the CA subject name.
 */
package com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams;

/**
 * The backhaul parameters, each with the name of the element that holds it.
 */
public enum BackhaulParam {
    PRIMARY_IOMS_IP_ADDRESS("primaryIomsIpAddress"),
    PRIMARY_IOMS_FQDN("primaryIomsFqdn"),
    SECONDARY_IOMS_IP_ADDRESS("secondaryIomsIpAddress"),
    SECONDARY_IOMS_FQDN("secondaryIomsFqdn"),
    PRIMARY_INITSEGW_IP_ADDRESS("primaryInitSegwIpAddress"),
    PRIMARY_INITSEGW_FQDN("primaryInitSegwFqdn"),
    SECONDARY_INITSEGW_IP_ADDRESS("secondaryInitSegwIpAddress"),
    SECONDARY_INITSEGW_FQDN("secondaryInitSegwFqdn"),
    PRIMARY_SRVSEGW_IP_ADDRESS("primarySrvSegwIpAddress"),
    PRIMARY_SRVSEGW_FQDN("primarySrvSegwFqdn"),
    SECONDARY_SRVSEGW_IP_ADDRESS("secondarySrvSegwIpAddress"),
    SECONDARY_SRVSEGW_FQDN("secondarySrvSegwFqdn"),
    CMP_SERVER_IP_ADDRESS("cmpServerIpAddress"),
    CMP_SERVER_FQDN("cmpServerFqdn"),
    CMP_SERVER_PORT("cmpServerPort"),
    CMP_DIRECTORY("cmpDirectory"),
    CA_SUBJECT_NAME("caSubjectName");

    /**
     * Element name exactly as written in the constant's declaration, returned unchanged by
     * getNodeName.
     */
    private final String nodeName;

    BackhaulParam(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeName() {
        return nodeName;
    }
}
