/*
 * Lists the screens of the new-encryption flow as a closed set of singletons. Each screen's only
 * job is to create a fresh fragment for itself, and ScreenStackNavigator stacks these singletons
 * and calls createFragment whenever a screen has to be shown. Some screens share a fragment class,
 * so the screen object, not the fragment type, tells which step of the flow is active.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** Screens of the new encryption flow; each one creates the fragment that shows it. */
public abstract class NewCryptoScreen {
    /**
     * Private, so only the nested classes in this file can extend it.
     */
    private NewCryptoScreen() {
    }

    /**
     * This is the only constructor the subclasses call, passing null for the marker; it just
     * delegates to the private no-argument constructor.
     */
    public NewCryptoScreen(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Each override narrows the return type to a concrete fragment class, which therefore has to
     * implement ScreenView. Every call returns a new instance, so showing a screen twice never
     * reuses a fragment.
     */
    public abstract NewCryptoCheckingSetupPresenter.ScreenView createFragment();

    public static final class RootScreen extends NewCryptoScreen {
        /**
         * One shared instance per screen type; instances of the same type can be compared by
         * identity, because the constructor is private.
         */
        public static final RootScreen INSTANCE = new RootScreen();

        private RootScreen() {
            super(null);
        }

        /**
         * The root is the screen that ScreenStackNavigator.resetToRoot puts at the bottom of the
         * stack.
         */
        @Override
        public LandingFragment createFragment() {
            return new LandingFragment();
        }
    }

    public static final class NewCryptoCheckingSetup extends NewCryptoScreen {
        public static final NewCryptoCheckingSetup INSTANCE = new NewCryptoCheckingSetup();

        private NewCryptoCheckingSetup() {
            super(null);
        }

        @Override
        public NewCryptoCheckingSetupFragment createFragment() {
            return new NewCryptoCheckingSetupFragment();
        }
    }

    public static final class SuccessScreen extends NewCryptoScreen {
        public static final SuccessScreen INSTANCE = new SuccessScreen();

        private SuccessScreen() {
            super(null);
        }

        @Override
        public AlreadyMigratedFragment createFragment() {
            return new AlreadyMigratedFragment();
        }
    }

    public static final class ResendScreen extends NewCryptoScreen {
        public static final ResendScreen INSTANCE = new ResendScreen();

        private ResendScreen() {
            super(null);
        }

        /**
         * Uses the same fragment class as EnterCodeScreen; the two screens differ only as separate
         * objects on the navigation stack.
         */
        @Override
        public NewCryptoCodeFragment createFragment() {
            return new NewCryptoCodeFragment();
        }
    }

    public static final class ConfirmScreen extends NewCryptoScreen {
        public static final ConfirmScreen INSTANCE = new ConfirmScreen();

        private ConfirmScreen() {
            super(null);
        }

        @Override
        public DoneFragment createFragment() {
            return new DoneFragment();
        }
    }

    public static final class EnterCodeScreen extends NewCryptoScreen {
        public static final EnterCodeScreen INSTANCE = new EnterCodeScreen();

        private EnterCodeScreen() {
            super(null);
        }

        @Override
        public NewCryptoCodeFragment createFragment() {
            return new NewCryptoCodeFragment();
        }
    }

    public static final class ProgressScreen extends NewCryptoScreen {
        public static final ProgressScreen INSTANCE = new ProgressScreen();

        private ProgressScreen() {
            super(null);
        }

        /**
         * Shares NewCryptoCheckingSetupFragment with NewCryptoCheckingSetup.
         */
        @Override
        public NewCryptoCheckingSetupFragment createFragment() {
            return new NewCryptoCheckingSetupFragment();
        }
    }

    public static final class OfflineErrorScreen extends NewCryptoScreen {
        public static final OfflineErrorScreen INSTANCE = new OfflineErrorScreen();

        private OfflineErrorScreen() {
            super(null);
        }

        @Override
        public OfflineErrorFragment createFragment() {
            return new OfflineErrorFragment();
        }
    }

    public static final class OopsErrorScreen extends NewCryptoScreen {
        public static final OopsErrorScreen INSTANCE = new OopsErrorScreen();

        private OopsErrorScreen() {
            super(null);
        }

        @Override
        public OopsErrorFragment createFragment() {
            return new OopsErrorFragment();
        }
    }
}
