/*
 * Holds APControl's release number as major, minor and patch constants with an empty qualifier,
 * plus three license key strings. APCRegistry copies the numbers and BASIC_LICENSE into the system
 * registry, and APControlUninstallMenu builds its "3.0" registry key suffix and menu name from
 * MAJOR and MINOR alone.
 */
package com.jalrevex.application.apcontrol;

/**
* Provides the version and license code information
*/


public class APControlVersion {

    /** The major number of this release. */
    public static final int MAJOR = 3;

    /** The minor number of this release. */
    public static final int MINOR = 0;

    /** The patch number of this release. */
    public static final int PATCH = 1;

    /** The qualifier of this release. */
    public static final String QUALIFIER = "";

    /**
     * Opaque license key texts. Of the three, only BASIC_LICENSE is read in this document, where
     * APCRegistry stores it as the "keytext" value of the XNTechnologies/APControl/license
     * Preferences node.
     */
    public static final String BASIC_LICENSE    =   "SJTqBYL+W9fAVKh7u2yhUde5Wq22S0X7Zue6O0M1SeuxWlFLBrjRHRHAJhDtStO5Kz4HbrW2YDboV6IRdUCURBFpd8wTVWBvtRdvp89fZaZmP03lDUY6R9I1kRfuDQemH8nqK8yiNgZlLT5dPcT+Ch4+I57+Mhz6Q03/SwK8F5i+QJQ6RyE2SrN1U4jiXvQ7QOS9PXSgKT3StCJzPwz0D0+9PnFuDtU+YxStC68kUwc7Qkx=",
                               BETA_LICENSE     =   "XZv+TJCzCdK8CAW1FhO1Eby+KgkrFSjpQdr3Hqsidil5KtoxAUkfS8DsbyA1NIn6QbzYpUXzD69aWmHmQgw+UzwzG1z1XbPuQqy8JGouHOU+F4lfVTS2Pa99LCBjGgYrJua3BCpkUrQ+TOkvOVLpRYK7XAQoYrA+VkB6B1F9Fhx+RwsgCPO9FSJnTVQ8IGKvDD4UaZBlJes6A9+7NkInYeE+NyZ4RK3yEMG6rbe6AIIbEra8E7KlBwLvH44tCkp2Ofu=",
                               BETA2_LICENSE    =   "W5b9TN7sXZfvCxd+LpzgQrWzx5hpKNZzLPb3R86jTxL3AEGbBHD+E3kJZNf8l4xaLpu0Ny34OVh+ENIzIsE5XQB8Eoe1MSz8GrjfYSieXhp9Sxvnacm2SzldSLlbR8OnerB6ZSx8XkjUrSEdV00bTzBuDrq+VejmX3u8MhA3WdKnNXfidbf1UoAdTss0RZflVAA+B7cpUAW3Kt33BZGpYuVmIxq7SEmsFtI+JWzoOYRtDpI6JUNmWlY/IpA4K3F2JPl7JtaxV7AzAsI4RxA2";
}
