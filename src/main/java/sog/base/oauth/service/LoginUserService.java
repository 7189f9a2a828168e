/*
 * Contract for reading the current user and that user's authority entries.
 */
package sog.base.oauth.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public interface LoginUserService<T> {

    <T> T getLoginUser();

    default List<LinkedHashMap> getAuthorities() {
        return new ArrayList<>();
    }
}
