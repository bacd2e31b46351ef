package sa.gov.brivetra.eservices.vaccination;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
