/*
 * Holds the account summary that GrpcSignInApi fills with Gson from the bulk_account object of the
 * sign-in's final answer. Gson sets the fields by reflection, so each JSON key must match the Java
 * field name exactly, in camelCase, since no SerializedName is used. The accessor methods only
 * read what Gson set. Primitive fields fall back to false or 0 when their key is missing, so a
 * false flag or a zero count cannot tell an absent key from a real value.
 */
package com.server.auditor.ssh.client.app.grpc.signin;

import java.util.List;

/**
 * The account's state as the sign-in's last answer carries it; each section is null when the
 * answer leaves it out.
 */
public class BulkAccountData {

    private Trial trial;
    private Student student;
    private Subscription personalSubscription;
    private Subscription teamSubscription;
    private Account account;
    private Team team;

    public Trial trial() {
        return trial;
    }

    public Student student() {
        return student;
    }

    public Subscription personalSubscription() {
        return personalSubscription;
    }

    public Subscription teamSubscription() {
        return teamSubscription;
    }

    public Account account() {
        return account;
    }

    public Team team() {
        return team;
    }

    /**
     * The start and end stay as the server's strings; nothing in this class parses them.
     */
    public static class Period {
        private String periodStart;
        private String periodEnd;

        public String periodStart() {
            return periodStart;
        }

        public String periodEnd() {
            return periodEnd;
        }
    }

    /**
     * The fields are public and are read directly rather than through accessors like the other
     * sections.
     */
    public static class Trial {
        public boolean isActive;
        public String startDate;
        public String endDate;
        public String plan;
        public String status;
    }

    public static class Student {
        public boolean isStudent;
        public String schoolName;
        public String startDate;
        public String endDate;
    }

    public static class Subscription {
        public String planId;
        public boolean isPaid;
        public boolean isAutoRenew;
        public boolean isCanceled;
        public boolean isTrial;
        public boolean isExpired;
        public String planName;
        public String planType;
        public String status;
        public String currency;
        public String price;
        public String startDate;
        public String endDate;
        /**
         * This starts as an empty Period, so period() is non-null when the JSON leaves the key
         * out. Gson keeps the initializer because the class has a no-argument constructor. An
         * explicit JSON null still replaces it with null.
         */
        private Period period = new Period();

        public Period period() {
            return period;
        }
    }

    /**
     * toggles is null, not an empty list, when the JSON carries no toggles array.
     */
    public static class FeatureToggles {
        public List<String> toggles;
    }

    public static class Features {
        public boolean canSync;
        public boolean canShare;
        public boolean canUseSftp;
        public boolean canUseAnalytics;
        public boolean canUseTeams;
    }

    public static class Account {
        public boolean isVerified;
        public boolean isTeamMember;
        public boolean hasPersonalPlan;
        public boolean isPaid;
        public boolean isBlocked;
        public boolean isEmailConfirmed;
        /**
         * The id is a boxed Long, unlike Team's primitive id, so a missing account id reads as
         * null rather than 0.
         */
        private Long accountId;
        private Long teamId;
        /**
         * Like Subscription.period, this is non-null by default, but its toggles list stays null
         * unless the JSON supplies one.
         */
        private FeatureToggles featureToggles = new FeatureToggles();
        /**
         * This has no default, so features() returns null when the JSON leaves it out.
         */
        private Features features;
        private String username;
        private String firstName;
        private String lastName;
        private String email;
        private String phone;
        private String avatar;
        private String createdAt;
        /**
         * Unlike Subscription.period, this has no initializer and is null when the key is absent.
         */
        private Period period;
        private String language;
        private String country;
        private String timezone;
        private String referrer;

        public Long accountId() {
            return accountId;
        }

        public Long teamId() {
            return teamId;
        }

        public FeatureToggles featureToggles() {
            return featureToggles;
        }

        public Features features() {
            return features;
        }

        public String username() {
            return username;
        }

        public String firstName() {
            return firstName;
        }

        public String lastName() {
            return lastName;
        }

        public String email() {
            return email;
        }

        public String phone() {
            return phone;
        }

        public String avatar() {
            return avatar;
        }

        public String createdAt() {
            return createdAt;
        }

        public Period period() {
            return period;
        }

        public String language() {
            return language;
        }

        public String country() {
            return country;
        }

        public String timezone() {
            return timezone;
        }

        public String referrer() {
            return referrer;
        }
    }

    public static class Team {
        public boolean isActive;
        public boolean isDefault;
        /**
         * The id is a primitive long, so a team without an id in the JSON reports 0.
         */
        private long id;
        private String name;
        private String ownerEmail;
        /**
         * membersCount and maxMembers both read 0 when missing, so a ratio of the two needs a
         * guard against zero.
         */
        private int membersCount;
        private int maxMembers;
        private String role;
        private String description;
        /**
         * This is null, not empty, when the JSON has no ids array.
         */
        private List<Long> ids;

        public long id() {
            return id;
        }

        public String name() {
            return name;
        }

        public String ownerEmail() {
            return ownerEmail;
        }

        public int membersCount() {
            return membersCount;
        }

        public int maxMembers() {
            return maxMembers;
        }

        public String role() {
            return role;
        }

        public String description() {
            return description;
        }

        public List<Long> ids() {
            return ids;
        }
    }
}
