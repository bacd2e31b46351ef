package sa.gov.brivetra.eservices.vaccination.model;

/**
 * Class stores information of the logged in user
 */
public class UserInfo extends AccountInfo
{
    /**
     * Held as text, so leading zeros or a plus sign are kept.
     */
    private String _mobileNumber;

    /**
     * Class constructor
     * @param userId
     * @param mobileNumber
     */
    public UserInfo(int userId, String mobileNumber)
    {
        // The user id becomes the shared account id that getId returns.
        super(userId);

        _mobileNumber = mobileNumber;
    }

    /**
     * User identifier
     * @return
     */
    @Override
    public int getId() { return super.getId(); }

    /**
     * Get user mobile number
     * @return
     */
    public String getMobileNumber() { return _mobileNumber; }

    /**
     * Set user mobile number
     * @param value
     */
    public void setMobileNumber(String value) { _mobileNumber = value; }
}
