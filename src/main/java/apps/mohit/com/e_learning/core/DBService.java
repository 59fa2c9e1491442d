/*
 * Contract for local content storage: the save methods add home, listing and detail pages plus the
 * version value, and the getters read them back by parent reference.
 */
package apps.mohit.com.e_learning.core;

import apps.mohit.com.e_learning.Models.DetailPage;
import apps.mohit.com.e_learning.Models.HomePage;
import apps.mohit.com.e_learning.Models.ListingPage;
import apps.mohit.com.e_learning.Models.Version;

import java.util.List;

public interface DBService {
    void saveHomeData(List<HomePage> listData);

    void saveListingData(List<ListingPage> listData);

    void saveDetailsData(List<DetailPage> listData);

    void saveVersion(Version ver);

    double getLocalVersion();

    List<HomePage> getHomeList();

    List<ListingPage> getListing(String objectId);

    DetailPage getDetail(String objectId);
}
