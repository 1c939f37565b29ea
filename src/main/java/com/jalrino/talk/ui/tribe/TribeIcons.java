/*
 * Resolves a category label to a drawable in two steps: TribeCategoryIcon.fromLabel turns the
 * label into a Kind, and a switch maps each Kind to one local icon. Kinds without a case get the
 * generic category icon.
 */
package com.jalrino.talk.ui.tribe;

import androidx.annotation.DrawableRes;

import com.jalrino.talk.R;

/**
 * Maps category names to local drawables.
 */
public final class TribeIcons {

    private TribeIcons() {
    }

    /**
     * TribeIconLoader uses this result as the placeholder, error and fallback image of a tribe
     * icon load.
     */
    @DrawableRes
    public static int iconResForName(String typeName) {
        return iconResForKind(TribeCategoryIcon.fromLabel(typeName));
    }

    @DrawableRes
    public static int iconResForKind(TribeCategoryIcon.Kind kind) {
        // A switch on a null Kind throws NullPointerException, so this depends on fromLabel
        // returning a non-null Kind.
        switch (kind) {
            case ALL:
                return R.drawable.ic_im_tribe_category_all;
            case FRIENDS:
                return R.drawable.ic_im_people;
            case FILM:
                return R.drawable.ic_im_film;
            case BOOK:
                return R.drawable.ic_im_book;
            case ENTERTAINMENT:
                return R.drawable.ic_im_tribe_category_entertainment;
            case CITY:
                return R.drawable.ic_im_tribe_category_city;
            case FITNESS:
                return R.drawable.ic_im_tribe_category_fitness;
            case FOOD:
                return R.drawable.ic_im_tribe_category_food;
            case TRAVEL:
                return R.drawable.ic_im_tribe_category_travel;
            case PHOTO:
                return R.drawable.ic_im_tribe_category_photo;
            case MUSIC:
                return R.drawable.ic_im_tribe_category_music;
            case GAME:
                return R.drawable.ic_im_tribe_category_game;
            case TECH:
                return R.drawable.ic_im_tribe_category_tech;
            case PET:
                return R.drawable.ic_im_tribe_category_pet;
            case LUXURY:
                return R.drawable.ic_im_tribe_category_luxury;
            case COMMERCE:
                return R.drawable.ic_im_tribe_category_commerce;
            case HERITAGE:
                return R.drawable.ic_im_tribe_category_heritage;
            case ART:
                return R.drawable.ic_im_tribe_category_art;
            case FINTECH:
                return R.drawable.ic_im_tribe_category_fintech;
            case HEALTH:
                return R.drawable.ic_im_tribe_category_health;
            case VACATION:
                return R.drawable.ic_im_tribe_category_vacation;
            case BEAUTY:
                return R.drawable.ic_im_tribe_category_beauty;
            case LIFESTYLE:
                return R.drawable.ic_im_tribe_category_lifestyle;
            // A Kind added later without a case here shows the generic icon.
            default:
                return R.drawable.ic_im_tribe_category_generic;
        }
    }
}
