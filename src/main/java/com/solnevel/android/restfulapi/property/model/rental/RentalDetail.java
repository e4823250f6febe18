/*
 * Holds one rental listing's details: identity and address, price and lease terms, coded room,
 * property and option values, amenities, agent profile, map coordinates and a like flag. Lombok
 * generates the getters, toString, equals/hashCode and the no-arg and all-args constructors from
 * the fields. A hand-written copy constructor duplicates an existing instance.
 */
package com.solnevel.android.restfulapi.property.model.rental;

import com.solnevel.android.restfulapi.property.model.AgentInfo;
import com.solnevel.android.restfulapi.property.model.Amenity;
import com.solnevel.android.restfulapi.property.model.Cover;
import com.solnevel.android.restfulapi.property.model.RoomSize;
import com.solnevel.android.restfulapi.property.model.SimpleDataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class RentalDetail extends SimpleDataModel {
    private static final long serialVersionUID = -6381352106082176650L;

    /**
     * Field order here sets the parameter order of the Lombok all-args constructor, so reordering
     * or inserting fields changes what every call site passes into each slot.
     */
    Integer id;
    Cover cover;
    Integer imageCount;
    String name;
    String building;
    String street;
    String postCode;

    Double price;
    List<Object> tags;
    Integer leaseType;

    String bedroom;
    String bathroom;
    Integer bedroomType;
    Integer bathroomType;
    Integer propertyType;
    RoomSize roomSize;
    RoomSize size;
    Integer utility;
    Long availableDate;
    Integer status;
    Integer leaseTermMin;
    Integer leaseTermMax;
    Integer cooking;
    Integer furnishing;
    Integer pets;

    List<Amenity> amenities;
    String description;
    AgentInfo userProfile;
    Double latitude;
    Double longitude;
    Long publishTime;

    Boolean like;

    /**
     * Shallow copy: objects such as cover, tags, amenities, userProfile and the RoomSize values
     * are shared with source, so changing a shared list through one instance shows in the other.
     * Base-class state is not copied, since the implicit super() runs instead. A null source
     * throws NullPointerException. A new field must be added here as well, or copies leave it
     * null.
     */
    public RentalDetail(RentalDetail source){
        id = source.id;
        cover = source.cover;
        imageCount = source.imageCount;
        name = source.name;
        building = source.building;
        street = source.street;
        postCode = source.postCode;

        price = source.price;
        tags = source.tags;
        leaseType = source.leaseType;

        bedroom = source.bedroom;
        bathroom = source.bathroom;
        bedroomType = source.bedroomType;
        bathroomType = source.bathroomType;
        propertyType = source.propertyType;
        roomSize = source.roomSize;
        size = source.size;
        utility = source.utility;
        availableDate = source.availableDate;
        status = source.status;
        leaseTermMin = source.leaseTermMin;
        leaseTermMax = source.leaseTermMax;
        cooking = source.cooking;
        furnishing = source.furnishing;
        pets = source.pets;

        amenities = source.amenities;
        description = source.description;
        userProfile = source.userProfile;
        latitude = source.latitude;
        longitude = source.longitude;
        publishTime = source.publishTime;

        like = source.like;
    }

    // Checks the id through the base model's isAllFilled
    public boolean getIdLabel() {
        // The result comes directly from the base method, so how a null id is treated depends on
        // isAllFilled.
        return isAllFilled(id);
    }
}
