package com.server.auditor.ssh.client.iaas.digitalocean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A droplet as DigitalOcean's droplets list answers it: its name, size, region and IPv4 networks.
 */
public class Droplet {

    /** The droplets list's answer. */
    public static final class Droplets {
        public List<Droplet> droplets = new ArrayList<>();
    }

    public static final class Network {
        @SerializedName("ip_address")
        public String ipAddress;
        public String type;
    }

    public static final class Networks {
        public List<Network> v4 = new ArrayList<>();
    }

    public static final class Region {
        public String slug;
    }

    public String name;
    @SerializedName("size_slug")
    public String sizeSlug;
    public Region region;
    public Networks networks;

    /** The first public IPv4 address, null when the droplet has none. */
    public String getPublicAddress() {
        if (networks != null) {
            for (Network network : networks.v4) {
                if ("public".equals(network.type)) {
                    return network.ipAddress;
                }
            }
        }
        return null;
    }
}
