package sa.gov.brivetra.eservices.vaccination.model;

/**
 * Class store the user/child account information
 */
public abstract class AccountInfo
{
    /**
     * Shared account id. Subclasses may write it directly, as ChildInfo.setChildId does, so getId
     * always returns the current value.
     */
    protected int _accountId;

    public AccountInfo(int accountId)
    {
        _accountId = accountId;
    }

    /**
     * The user/child account ID
     * @return
     */
    public int getId() { return _accountId; }
}
