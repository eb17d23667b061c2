/*
 * Shows two-factor providers, one row each, with an icon, a name and a description taken from the
 * provider's resource ids. Tapping a row plays an animated checkmark over the icon, and the click
 * listener receives the provider's id only when that animation ends. Item ids are the provider ids
 * with stable ids turned on, and callers fill the list through getProviders.
 */
package com.server.auditor.ssh.client.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.TwoFactorProvider;
import com.server.auditor.ssh.client.navigation.SimpleViewHolder;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

public final class TwoFactorProviderAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

    /**
     * Ids must be unique across this list, because stable ids are enabled.
     */
    private final ArrayList<TwoFactorProvider> providers;
    private final OnProviderClickListener providerClickListener;

    public interface OnProviderClickListener {
        void onProviderClick(long id);
    }

    public TwoFactorProviderAdapter(OnProviderClickListener onProviderClickListener) {
        super();
        this.providerClickListener = onProviderClickListener;
        this.providers = new ArrayList();
        setHasStableIds(true);
    }

    /**
     * Returns the live list, so changes made through it show up on the next count or bind.
     */
    public final ArrayList<TwoFactorProvider> getProviders() {
        return this.providers;
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
        final var itemView = holder.itemView;
        final var context = itemView.getContext();
        final var provider = (TwoFactorProvider) providers.get(position);

        final var icon = (AppCompatImageView) itemView.findViewById(R.id.two_factor_provider_icon);
        final var name = (AppCompatTextView) itemView.findViewById(R.id.two_factor_provider_name);
        final var description = (AppCompatTextView) itemView.findViewById(R.id.two_factor_provider_description);

        // Clears a checkmark left on a recycled view by an earlier bind.
        icon.setImageDrawable(null);
        // A fresh drawable is made on each bind, so its end callback carries this row's provider.
        // If the themed resource yields null, taps do nothing and the listener is never called.
        final var animatedCheckmark = AnimatedVectorDrawableCompat.create(
                context,
                ThemeUtils.resolveResourceId(context, R.attr.animatedCheckmark)
        );

        if (animatedCheckmark != null) {
            animatedCheckmark.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    providerClickListener.onProviderClick(provider.getId());
                }
            });
        }

        // The provider icon goes in the background so the checkmark image is drawn over it.
        icon.setBackground(ContextCompat.getDrawable(context, provider.getIconResId()));
        name.setText(context.getString(provider.getNameResId()));
        description.setText(context.getString(provider.getDescriptionResId()));

        itemView.setOnClickListener((view -> {
            startCheckmarkAnimation(animatedCheckmark, icon, view);
        }));
    }

    @NonNull
    @Override
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final var holder = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.two_factor_provider_recycler_holder,
                parent,
                false
        );
        return new SimpleViewHolder(holder);
    }

    /**
     * Shows and starts the checkmark; a null drawable leaves the icon unchanged.
     */
    private static final void startCheckmarkAnimation(AnimatedVectorDrawableCompat animatedDrawable, AppCompatImageView icon, final View view) {
        if (animatedDrawable != null) {
            icon.setImageDrawable(animatedDrawable);
            animatedDrawable.start();
        }
    }

    @Override
    public int getItemCount() {
        return this.providers.size();
    }

    @Override
    public long getItemId(int position) {
        return ((TwoFactorProvider) this.providers.get(position)).getId();
    }
}
