/*
 * Contract for one pull step, given a context and last-download date text.
 */
package sa.gov.brivetra.eservices.vaccination.sync;

import android.content.Context;

interface Sync {
    public void sync(Context context, String lastDownLoadDate) throws Exception;
}
