package sa.gov.brivetra.eservices.vaccination.model;

import java.util.Date;

/**
 * Class used temporarily when deleting children from local database.
 */
public class DeletedChildDTO
{
    /**
     * Pairs a removed child's id with its last update time.
     */
    private int _childId;
    private Date _updatedDateTime;

    public DeletedChildDTO(int id, Date dateTime)
    {
        _childId = id;
        _updatedDateTime = dateTime;
    }

    public int getChildId() { return _childId;}
    public Date getUpdatedDateTime() { return _updatedDateTime;}
}
