/*
 * Builds a fixed table of message layouts, one FieldSpec per message, and exposes each as a public
 * static final field. The field initializers construct every spec with the no-argument FieldSpec
 * constructor. The single static block then fills them one at a time through chained add calls.
 * Each call gives a numeric type code, a tag number and a third argument, which is a long or
 * string default, a ProtoMessage constant, null, or another spec. Because every field exists
 * before the block runs, a spec can name one that is filled further down, or itself. Specs built
 * inline with a name string are not kept in any field, so only the parent they are passed to
 * refers to them.
 */
package app.descriptors;

import app.tags.FieldSpec;
import app.tags.ProtoMessage;

/**
 * Has no instance state and no methods; everything is reached through the static fields. Java runs
 * the field initializers and then the static block once, when the class is first initialized, for
 * example on the first read of one of these fields.
 */
public class DescriptorRegistry {
    /**
     * Java runs these initializers in textual order, before the static block that follows them. So
     * every name below already holds a non-null FieldSpec when an add call passes it, even when
     * that spec's own add calls come later in the block.
     */
    public static final FieldSpec pairDescriptor = new FieldSpec();
    public static final FieldSpec pairWrapperDescriptor = new FieldSpec();
    public static final FieldSpec placeholderDescriptor = new FieldSpec();
    public static final FieldSpec coordinateDescriptor = new FieldSpec();
    public static final FieldSpec answerDescriptor = new FieldSpec();
    public static final FieldSpec questionDescriptor = new FieldSpec();
    public static final FieldSpec entryDescriptor = new FieldSpec();
    public static final FieldSpec entryDetailDescriptor = new FieldSpec();
    public static final FieldSpec itemDescriptor = new FieldSpec();
    public static final FieldSpec itemGroupDescriptor = new FieldSpec();
    public static final FieldSpec entryListDescriptor = new FieldSpec();
    public static final FieldSpec configListDescriptor = new FieldSpec();
    public static final FieldSpec configGroupDescriptor = new FieldSpec();
    public static final FieldSpec configDescriptor = new FieldSpec();
    public static final FieldSpec configFlagsDescriptor = new FieldSpec();
    public static final FieldSpec configParamsDescriptor = new FieldSpec();
    public static final FieldSpec configTextDescriptor = new FieldSpec();
    public static final FieldSpec localeListDescriptor = new FieldSpec();
    public static final FieldSpec localeDescriptor = new FieldSpec();
    public static final FieldSpec configBundleDescriptor = new FieldSpec();
    public static final FieldSpec configSetDescriptor = new FieldSpec();
    public static final FieldSpec bundleHeaderDescriptor = new FieldSpec();
    public static final FieldSpec optionsDescriptor = new FieldSpec();
    public static final FieldSpec textDescriptor = new FieldSpec();
    public static final FieldSpec pointDescriptor = new FieldSpec();
    public static final FieldSpec precisePointDescriptor = new FieldSpec();
    public static final FieldSpec triplePointDescriptor = new FieldSpec();
    public static final FieldSpec shapeDescriptor = new FieldSpec();
    public static final FieldSpec viewportDescriptor = new FieldSpec();
    public static final FieldSpec pointRangeDescriptor = new FieldSpec();
    public static final FieldSpec rectangleDescriptor = new FieldSpec();
    public static final FieldSpec coordinateRecordDescriptor = new FieldSpec();
    public static final FieldSpec iconDescriptor = new FieldSpec();
    public static final FieldSpec waypointDescriptor = new FieldSpec();
    public static final FieldSpec attachmentDescriptor = new FieldSpec();
    public static final FieldSpec routeQueryDescriptor = new FieldSpec();
    public static final FieldSpec routeResponseDescriptor = new FieldSpec();
    public static final FieldSpec stepDescriptor = new FieldSpec();
    public static final FieldSpec tripDescriptor = new FieldSpec();
    public static final FieldSpec settingDescriptor = new FieldSpec();
    public static final FieldSpec parameterDescriptor = new FieldSpec();
    public static final FieldSpec spareDescriptor = new FieldSpec();
    public static final FieldSpec settingListDescriptor = new FieldSpec();
    public static final FieldSpec routeNoteDescriptor = new FieldSpec();
    public static final FieldSpec stepDataDescriptor = new FieldSpec();
    public static final FieldSpec stepDetailDescriptor = new FieldSpec();
    public static final FieldSpec stepTextDescriptor = new FieldSpec();
    public static final FieldSpec tripSegmentDescriptor = new FieldSpec();
    public static final FieldSpec numberPairDescriptor = new FieldSpec();
    public static final FieldSpec stepExtraDescriptor = new FieldSpec();
    public static final FieldSpec idDescriptor = new FieldSpec();
    public static final FieldSpec positionDescriptor = new FieldSpec();
    public static final FieldSpec placeDescriptor = new FieldSpec();
    public static final FieldSpec imageDescriptor = new FieldSpec();
    public static final FieldSpec imageEntryDescriptor = new FieldSpec();
    public static final FieldSpec recordKeyDescriptor = new FieldSpec();
    public static final FieldSpec recordDescriptor = new FieldSpec();
    public static final FieldSpec memberDescriptor = new FieldSpec();
    public static final FieldSpec nameIdDescriptor = new FieldSpec();
    public static final FieldSpec locationEntryDescriptor = new FieldSpec();
    public static final FieldSpec labelDescriptor = new FieldSpec();
    public static final FieldSpec listingDescriptor = new FieldSpec();
    public static final FieldSpec listingListDescriptor = new FieldSpec();
    public static final FieldSpec blobDescriptor = new FieldSpec();
    public static final FieldSpec placeDetailDescriptor = new FieldSpec();
    public static final FieldSpec listingHolderDescriptor = new FieldSpec();
    public static final FieldSpec placeLabelDescriptor = new FieldSpec();
    public static final FieldSpec locationEntryHolderDescriptor = new FieldSpec();
    public static final FieldSpec pagingDescriptor = new FieldSpec();
    public static final FieldSpec pagedQueryDescriptor = new FieldSpec();
    public static final FieldSpec listingResultDescriptor = new FieldSpec();
    public static final FieldSpec searchQueryDescriptor = new FieldSpec();
    public static final FieldSpec listingMembersDescriptor = new FieldSpec();
    public static final FieldSpec toggleDescriptor = new FieldSpec();
    public static final FieldSpec statusDescriptor = new FieldSpec();
    public static final FieldSpec blankDescriptor = new FieldSpec();
    public static final FieldSpec optionDescriptor = new FieldSpec();
    public static final FieldSpec vacantDescriptor = new FieldSpec();
    public static final FieldSpec switchDescriptor = new FieldSpec();
    public static final FieldSpec booleanDescriptor = new FieldSpec();
    public static final FieldSpec memberRecordDescriptor = new FieldSpec();
    public static final FieldSpec namedMarkerDescriptor = new FieldSpec();
    public static final FieldSpec positionedMarkerDescriptor = new FieldSpec();
    public static final FieldSpec spanMarkerDescriptor = new FieldSpec();
    public static final FieldSpec markerDescriptor = new FieldSpec();
    public static final FieldSpec mapImageDescriptor = new FieldSpec();
    public static final FieldSpec listingSnapshotDescriptor = new FieldSpec();
    public static final FieldSpec envelopeDescriptor = new FieldSpec();
    public static final FieldSpec envelopeRequestDescriptor = new FieldSpec();
    public static final FieldSpec wrapperDescriptor = new FieldSpec();
    public static final FieldSpec wrapperRequestDescriptor = new FieldSpec();
    public static final FieldSpec containerDescriptor = new FieldSpec();
    public static final FieldSpec containerRequestDescriptor = new FieldSpec();
    public static final FieldSpec holderDescriptor = new FieldSpec();
    public static final FieldSpec holderRequestDescriptor = new FieldSpec();
    public static final FieldSpec carrierDescriptor = new FieldSpec();
    public static final FieldSpec carrierRequestDescriptor = new FieldSpec();
    public static final FieldSpec packetDescriptor = new FieldSpec();
    public static final FieldSpec parcelDescriptor = new FieldSpec();
    public static final FieldSpec parcelRequestDescriptor = new FieldSpec();
    public static final FieldSpec capsuleRequestDescriptor = new FieldSpec();
    public static final FieldSpec capsuleDescriptor = new FieldSpec();
    public static final FieldSpec casingDescriptor = new FieldSpec();
    public static final FieldSpec shellDescriptor = new FieldSpec();
    public static final FieldSpec shellRequestDescriptor = new FieldSpec();
    public static final FieldSpec flagCountDescriptor = new FieldSpec();
    public static final FieldSpec flagCountHolderDescriptor = new FieldSpec();
    public static final FieldSpec casingRequestDescriptor = new FieldSpec();
    public static final FieldSpec subjectDescriptor = new FieldSpec();
    public static final FieldSpec subjectStateDescriptor = new FieldSpec();
    public static final FieldSpec statisticsDescriptor = new FieldSpec();
    public static final FieldSpec trackDescriptor = new FieldSpec();
    public static final FieldSpec historyEntryDescriptor = new FieldSpec();
    public static final FieldSpec subjectRequestDescriptor = new FieldSpec();
    public static final FieldSpec reservedDescriptor = new FieldSpec();
    public static final FieldSpec subjectUpdateDescriptor = new FieldSpec();
    public static final FieldSpec subjectHolderDescriptor = new FieldSpec();
    public static final FieldSpec idQueryDescriptor = new FieldSpec();
    public static final FieldSpec thumbnailDescriptor = new FieldSpec();
    public static final FieldSpec mediaItemDescriptor = new FieldSpec();
    public static final FieldSpec idLookupDescriptor = new FieldSpec();
    public static final FieldSpec valueListsDescriptor = new FieldSpec();
    public static final FieldSpec idCheckDescriptor = new FieldSpec();
    public static final FieldSpec countDescriptor = new FieldSpec();
    public static final FieldSpec contactRequestDescriptor = new FieldSpec();
    public static final FieldSpec groupKeyDescriptor = new FieldSpec();
    public static final FieldSpec emptyDescriptor = new FieldSpec();
    public static final FieldSpec groupRequestDescriptor = new FieldSpec();
    public static final FieldSpec groupDefinitionDescriptor = new FieldSpec();
    public static final FieldSpec contactGroupsRequestDescriptor = new FieldSpec();
    public static final FieldSpec valuePairListDescriptor = new FieldSpec();
    public static final FieldSpec idProbeDescriptor = new FieldSpec();
    public static final FieldSpec entryStampDescriptor = new FieldSpec();
    public static final FieldSpec entryStampListDescriptor = new FieldSpec();
    public static final FieldSpec profilePhotoRequestDescriptor = new FieldSpec();
    public static final FieldSpec sleeveDescriptor = new FieldSpec();
    public static final FieldSpec sleeveRequestDescriptor = new FieldSpec();
    public static final FieldSpec textLinesDescriptor = new FieldSpec();
    public static final FieldSpec flaggedTextDescriptor = new FieldSpec();
    public static final FieldSpec textPairDescriptor = new FieldSpec();
    public static final FieldSpec requestDescriptor = new FieldSpec();
    public static final FieldSpec viewStateDescriptor = new FieldSpec();
    public static final FieldSpec resultDescriptor = new FieldSpec();
    public static final FieldSpec detailsDescriptor = new FieldSpec();
    public static final FieldSpec imageRefDescriptor = new FieldSpec();
    public static final FieldSpec summaryDescriptor = new FieldSpec();
    public static final FieldSpec toggleRangeDescriptor = new FieldSpec();
    public static final FieldSpec bareDescriptor = new FieldSpec();
    public static final FieldSpec labelPairDescriptor = new FieldSpec();
    public static final FieldSpec labeledPairsDescriptor = new FieldSpec();
    public static final FieldSpec labelPairListDescriptor = new FieldSpec();
    public static final FieldSpec layerDescriptor = new FieldSpec();
    public static final FieldSpec authoredEntryDescriptor = new FieldSpec();
    public static final FieldSpec displayLayerDescriptor = new FieldSpec();
    public static final FieldSpec keyPairDescriptor = new FieldSpec();
    public static final FieldSpec featureDetailDescriptor = new FieldSpec();
    public static final FieldSpec layerEntryDescriptor = new FieldSpec();
    public static final FieldSpec clickableDescriptor = new FieldSpec();
    public static final FieldSpec clickableTileDescriptor = new FieldSpec();
    public static final FieldSpec layersResponseDescriptor = new FieldSpec();
    public static final FieldSpec viewportHolderDescriptor = new FieldSpec();
    public static final FieldSpec displayLayerListDescriptor = new FieldSpec();
    public static final FieldSpec layersRequestDescriptor = new FieldSpec();
    public static final FieldSpec layersReplyDescriptor = new FieldSpec();
    public static final FieldSpec tileQueryDescriptor = new FieldSpec();
    public static final FieldSpec layerEntryHolderDescriptor = new FieldSpec();
    public static final FieldSpec queryDescriptor = new FieldSpec();
    public static final FieldSpec categoryDescriptor = new FieldSpec();
    public static final FieldSpec resultLayerDescriptor = new FieldSpec();
    public static final FieldSpec layerPageDescriptor = new FieldSpec();
    public static final FieldSpec resultViewDescriptor = new FieldSpec();
    public static final FieldSpec routeResultDescriptor = new FieldSpec();
    public static final FieldSpec waypointLayerDescriptor = new FieldSpec();
    public static final FieldSpec settingListHolderDescriptor = new FieldSpec();
    public static final FieldSpec waypointListDescriptor = new FieldSpec();
    public static final FieldSpec profileResponseDescriptor = new FieldSpec();
    public static final FieldSpec profilePhotoDescriptor = new FieldSpec();
    public static final FieldSpec profileStatusDescriptor = new FieldSpec();
    public static final FieldSpec profileUpdateDescriptor = new FieldSpec();
    public static final FieldSpec namedValueDescriptor = new FieldSpec();
    public static final FieldSpec flagCountPairDescriptor = new FieldSpec();
    public static final FieldSpec layerStateDescriptor = new FieldSpec();
    public static final FieldSpec entryCollectionDescriptor = new FieldSpec();
    public static final FieldSpec defaultFlagDescriptor = new FieldSpec();
    public static final FieldSpec photoRefListDescriptor = new FieldSpec();
    public static final FieldSpec photoRefDescriptor = new FieldSpec();
    public static final FieldSpec profilePhotoDataDescriptor = new FieldSpec();
    public static final FieldSpec tileImageDescriptor = new FieldSpec();
    public static final FieldSpec imageDataDescriptor = new FieldSpec();
    public static final FieldSpec tileImageListDescriptor = new FieldSpec();
    public static final FieldSpec tileImageBatchDescriptor = new FieldSpec();
    public static final FieldSpec plainDescriptor = new FieldSpec();
    public static final FieldSpec timeListDescriptor = new FieldSpec();
    public static final FieldSpec timeSeriesDescriptor = new FieldSpec();
    public static final FieldSpec viewportTextDescriptor = new FieldSpec();
    public static final FieldSpec reportDescriptor = new FieldSpec();
    public static final FieldSpec freeDescriptor = new FieldSpec();
    public static final FieldSpec reviewRequestDescriptor = new FieldSpec();
    public static final FieldSpec sectionListDescriptor = new FieldSpec();
    public static final FieldSpec sectionDescriptor = new FieldSpec();
    public static final FieldSpec sectionItemDescriptor = new FieldSpec();
    public static final FieldSpec requiredPointDescriptor = new FieldSpec();
    public static final FieldSpec pointValuesDescriptor = new FieldSpec();
    public static final FieldSpec textEntryDescriptor = new FieldSpec();
    public static final FieldSpec countToggleDescriptor = new FieldSpec();
    public static final FieldSpec noticeDescriptor = new FieldSpec();
    public static final FieldSpec coordinateQueryDescriptor = new FieldSpec();
    public static final FieldSpec responseDescriptor = new FieldSpec();
    public static final FieldSpec indexDescriptor = new FieldSpec();
    public static final FieldSpec indexedLinesDescriptor = new FieldSpec();
    public static final FieldSpec shapeViewDescriptor = new FieldSpec();
    public static final FieldSpec indexedLinesListDescriptor = new FieldSpec();
    public static final FieldSpec shapeEntryDescriptor = new FieldSpec();
    public static final FieldSpec versionedIdDescriptor = new FieldSpec();
    public static final FieldSpec logEntryDescriptor = new FieldSpec();
    public static final FieldSpec idReferenceDescriptor = new FieldSpec();
    public static final FieldSpec placementDescriptor = new FieldSpec();
    public static final FieldSpec textTripleDescriptor = new FieldSpec();
    public static final FieldSpec pagedRequestDescriptor = new FieldSpec();
    public static final FieldSpec idBatchDescriptor = new FieldSpec();
    public static final FieldSpec keyedListDescriptor = new FieldSpec();
    public static final FieldSpec keyedListGroupDescriptor = new FieldSpec();
    public static final FieldSpec chunkDescriptor = new FieldSpec();
    public static final FieldSpec chunkListDescriptor = new FieldSpec();
    public static final FieldSpec shapeLayerDescriptor = new FieldSpec();
    public static final FieldSpec dataPropertiesDescriptor = new FieldSpec();
    public static final FieldSpec tileSetDescriptor = new FieldSpec();
    public static final FieldSpec tilesDescriptor = new FieldSpec();
    public static final FieldSpec requestBodyDescriptor = new FieldSpec();
    public static final FieldSpec responseBodyDescriptor = new FieldSpec();
    public static final FieldSpec panoramaVisitedDescriptor = new FieldSpec();
    public static final FieldSpec idleDescriptor = new FieldSpec();
    public static final FieldSpec optionEntryDescriptor = new FieldSpec();
    public static final FieldSpec optionGroupDescriptor = new FieldSpec();
    public static final FieldSpec viewportKeyDescriptor = new FieldSpec();
    public static final FieldSpec optionGroupListDescriptor = new FieldSpec();
    public static final FieldSpec pathListDescriptor = new FieldSpec();
    public static final FieldSpec pathDescriptor = new FieldSpec();
    public static final FieldSpec pathPointDescriptor = new FieldSpec();
    public static final FieldSpec keyDescriptor = new FieldSpec();
    public static final FieldSpec resultHolderDescriptor = new FieldSpec();
    public static final FieldSpec counterDescriptor = new FieldSpec();
    public static final FieldSpec itemHistoryDescriptor = new FieldSpec();
    public static final FieldSpec itemExtraDescriptor = new FieldSpec();
    public static final FieldSpec historyItemDescriptor = new FieldSpec();
    public static final FieldSpec layerRefDescriptor = new FieldSpec();
    public static final FieldSpec layerHolderDescriptor = new FieldSpec();
    public static final FieldSpec shapeLayerRefDescriptor = new FieldSpec();
    public static final FieldSpec layerRefListDescriptor = new FieldSpec();
    public static final FieldSpec tokenDescriptor = new FieldSpec();
    public static final FieldSpec layerRefBatchDescriptor = new FieldSpec();
    public static final FieldSpec shapeLayerEntryDescriptor = new FieldSpec();
    public static final FieldSpec namedShapeLayerDescriptor = new FieldSpec();
    public static final FieldSpec keyedLabelDescriptor = new FieldSpec();
    public static final FieldSpec labeledShapeLayerDescriptor = new FieldSpec();
    public static final FieldSpec shapeLayerGroupDescriptor = new FieldSpec();
    public static final FieldSpec shapeLayerGroupListDescriptor = new FieldSpec();
    public static final FieldSpec labeledLayerGroupDescriptor = new FieldSpec();
    public static final FieldSpec labeledLayerGroupListDescriptor = new FieldSpec();
    public static final FieldSpec numberedLabelDescriptor = new FieldSpec();
    public static final FieldSpec keyedNumberDescriptor = new FieldSpec();
    public static final FieldSpec shapeLayerEntryListDescriptor = new FieldSpec();
    public static final FieldSpec entryListBatchDescriptor = new FieldSpec();
    public static final FieldSpec versionedLayerGroupsDescriptor = new FieldSpec();
    public static final FieldSpec resultFlagDescriptor = new FieldSpec();
    public static final FieldSpec rootDescriptor = new FieldSpec();
    public static final FieldSpec phoneNumberDescriptor = new FieldSpec();

    // Each add(type, tag, defaultValue) call declares one field of the message type.
    static {
        // Two fields, tags 1 and 2, with type codes 275 and 545 and no defaults. This same object
        // is passed as the nested spec by pairWrapper, routeQuery, routeResponse, step (twice),
        // trip (twice), labeledPairs (twice), report and sectionItem.
        pairDescriptor
                .add(275, 1, null)
                .add(545, 2, null)
        ;
        // Tag 3 passes pairDescriptor as its third argument, which is how this block nests one
        // shared spec inside another; pairDescriptor was filled in the statement just above.
        pairWrapperDescriptor
                .add(540, 1, null)
                .add(533, 2, null)
                .add(539, 3, pairDescriptor)
        ;
        // The tags jump from 3 to 16, so tags need not be contiguous. Tags 17 and 18 share type
        // code 536 but carry different ProtoMessage constants, TYPE_INT32 and TYPE_STRING. For
        // code 536 this block passes such a constant or null, never a long or string default. This
        // spec is passed by answer, coordinateRecord, viewState, layersRequest, tileQuery,
        // coordinateQuery and the TILES group of tileSet.
        coordinateDescriptor
                .add(533, 1, null)
                .add(533, 2, null)
                .add(533, 3, null)
                .add(1045, 16, null)
                .add(536, 17, ProtoMessage.TYPE_INT32)
                .add(536, 18, ProtoMessage.TYPE_STRING)
        ;
        // Tag 1 uses code 283 with coordinateDescriptor. Tag 2 uses code 538 with an inline spec
        // named "ANSWER" that holds tags 3 and 4. The inner tags carry on from the outer numbering
        // instead of restarting at 1, as in the other named inline specs here that have fields. In
        // this block, codes 538 and 1050 only ever appear with such an inline spec as the third
        // argument.
        answerDescriptor
                .add(283, 1, coordinateDescriptor)
                .add(538, 2, new FieldSpec("ANSWER")
                        .add(284, 3, null)
                        .add(284, 4, null)
                )
        ;
        // Has the same outline as answerDescriptor, except that tag 1 is a plain code-277 field
        // and tag 3 inside "QUESTION" uses code 281. responseBodyDescriptor nests this spec at tag
        // 2, while requestBodyDescriptor nests answerDescriptor at tag 1.
        questionDescriptor
                .add(277, 1, null)
                .add(538, 2, new FieldSpec("QUESTION")
                                .add(281, 3, null)
                                .add(284, 4, null)
                )
        ;
        // Tag 1 defaults to 1L. Tag 5 names entryDetailDescriptor, whose add calls run only in the
        // next statement; this is legal because that field already holds a constructed FieldSpec.
        // entryList, entryCollection and category each pass this spec under code 1051.
        entryDescriptor
                .add(533, 1, 1L)
                .add(284, 2, null)
                .add(540, 3, null)
                .add(540, 4, null)
                .add(1051, 5, entryDetailDescriptor)
                .add(533, 6, null)
        ;
        // Three plain fields with codes 284, 540 and 540. The only spec that refers to it is
        // entryDescriptor, at tag 5.
        entryDetailDescriptor
                .add(284, 1, null)
                .add(540, 2, null)
                .add(540, 3, null)
        ;
        // Two plain fields. itemGroupDescriptor nests it at tag 3 and categoryDescriptor at tag 5,
        // both under code 1051.
        itemDescriptor
                .add(284, 1, null)
                .add(1052, 2, null)
        ;
        // Repeats itemDescriptor's tags 1 and 2 with the same codes 284 and 1052. It then adds tag
        // 3, whose spec is itemDescriptor, so a change to item's layout reaches this spec at two
        // levels.
        itemGroupDescriptor
                .add(284, 1, null)
                .add(1052, 2, null)
                .add(1051, 3, itemDescriptor)
        ;
        // A single tag 1 under code 1051 with entryDescriptor. entryCollectionDescriptor further
        // down has the identical layout but is a separate object, so add calls on one leave the
        // other as it was.
        entryListDescriptor
                .add(1051, 1, entryDescriptor)
        ;
        // Same single-field layout as configGroupDescriptor in the next statement: code 1051, tag
        // 1, configDescriptor. The two are separate objects, and configDescriptor is filled only
        // after both have referred to it.
        configListDescriptor
                .add(1051, 1, configDescriptor)
        ;
        // Identical in layout to configListDescriptor above. The two are kept apart, so editing
        // one does not touch the other.
        configGroupDescriptor
                .add(1051, 1, configDescriptor)
        ;
        // Tags 3 to 6 each use code 539 with a spec that is filled later in this block:
        // configParams, configFlags, configText and localeList, in that order. configList,
        // configGroup and configSet all nest this spec.
        configDescriptor
                .add(277, 1, null)
                .add(534, 2, null)
                .add(539, 3, configParamsDescriptor)
                .add(539, 4, configFlagsDescriptor)
                .add(539, 5, configTextDescriptor)
                .add(539, 6, localeListDescriptor)
        ;
        // Eight fields, tags 1 to 8, all with code 536 and ProtoMessage.TYPE_STRING and none with
        // a default.
        configFlagsDescriptor
                .add(536, 1, ProtoMessage.TYPE_STRING)
                .add(536, 2, ProtoMessage.TYPE_STRING)
                .add(536, 3, ProtoMessage.TYPE_STRING)
                .add(536, 4, ProtoMessage.TYPE_STRING)
                .add(536, 5, ProtoMessage.TYPE_STRING)
                .add(536, 6, ProtoMessage.TYPE_STRING)
                .add(536, 7, ProtoMessage.TYPE_STRING)
                .add(536, 8, ProtoMessage.TYPE_STRING)
        ;
        // Code 533 and code 535 fields both take long defaults here; for example tag 1 is 533 with
        // 70L and tag 2 is 535 with 650000L. Tag 27 is added between 14 and 15, and tag 26 is
        // added last, so the call order does not follow tag order. Tag 25 is the only field
        // without a numeric default and carries ProtoMessage.TYPE_STRING instead.
        configParamsDescriptor
                .add(533, 1, 70L)
                .add(535, 2, 650000L)
                .add(533, 3, 10L)
                .add(533, 4, 120L)
                .add(533, 5, 128L)
                .add(533, 6, 5L)
                .add(533, 7, 10L)
                .add(535, 8, 1000000L)
                .add(533, 9, 200L)
                .add(533, 10, 2000L)
                .add(533, 11, 10000L)
                .add(533, 12, 1000L)
                .add(533, 13, 5L)
                .add(533, 14, 96L)
                .add(533, 27, 100L)
                .add(535, 15, 2000000L)
                .add(533, 16, 300L)
                .add(533, 17, 900L)
                .add(533, 18, 50L)
                .add(535, 19, 10000L)
                .add(533, 20, 400L)
                .add(533, 21, 3L)
                .add(533, 22, 1000L)
                .add(533, 23, 5000L)
                .add(533, 24, 64L)
                .add(536, 25, ProtoMessage.TYPE_STRING)
                .add(533, 26, 3L)
        ;
        // One code-540 field at tag 1. textDescriptor has the same layout but is its own object.
        configTextDescriptor
                .add(540, 1, null)
        ;
        // A single code-1051 field at tag 1 whose spec is localeDescriptor, filled in the next
        // statement.
        localeListDescriptor
                .add(1051, 1, localeDescriptor)
        ;
        // Has the only non-empty string defaults in this block: tag 1 defaults to "en_US" and tag
        // 2 to "American English". Tag 3, code 535, defaults to 500000L.
        localeDescriptor
                .add(540, 1, "en_US")
                .add(540, 2, "American English")
                .add(535, 3, 500000L)
        ;
        // Tags 1 and 2 both use code 1051, with bundleHeader and configSet, which are filled in
        // the next two statements.
        configBundleDescriptor
                .add(1051, 1, bundleHeaderDescriptor)
                .add(1051, 2, configSetDescriptor)
        ;
        // Tag 1 is a plain code-1052 field. Tag 2 reuses the configDescriptor object that
        // configList and configGroup also pass.
        configSetDescriptor
                .add(1052, 1, null)
                .add(1051, 2, configDescriptor)
        ;
        // Tag 1 uses code 284 and tags 2 to 5 use code 1052. None has a default or a nested spec.
        bundleHeaderDescriptor
                .add(284, 1, null)
                .add(1052, 2, null)
                .add(1052, 3, null)
                .add(1052, 4, null)
                .add(1052, 5, null)
        ;
        // The tags skip from 5 to 17. Tag 22 defaults to 1L and tag 25 to 0L, while tag 24 has the
        // same code 533 and no default, so defaults are set field by field, not by code. Tag 23 is
        // one of the code-1045 fields this block uses without defaults.
        optionsDescriptor
                .add(540, 1, null)
                .add(536, 2, ProtoMessage.TYPE_INT32)
                .add(533, 3, null)
                .add(536, 4, ProtoMessage.TYPE_INT32)
                .add(540, 5, null)
                .add(540, 17, null)
                .add(540, 18, null)
                .add(540, 19, null)
                .add(540, 20, null)
                .add(536, 21, ProtoMessage.TYPE_INT32)
                .add(533, 22, 1L)
                .add(1045, 23, null)
                .add(533, 24, null)
                .add(533, 25, 0L)
        ;
        // One code-540 field at tag 1, laid out like configTextDescriptor but a distinct object.
        textDescriptor
                .add(540, 1, null)
        ;
        // Two code-277 fields, tags 1 and 2. This object is passed by shape, viewport, pointRange,
        // profileResponse, profileUpdate, requiredPoint, pointValues, tileSet, requestBody,
        // panoramaVisited, the review-request spec and dataProperties. positionDescriptor has the
        // same layout but is a different object.
        pointDescriptor
                .add(277, 1, null)
                .add(277, 2, null)
        ;
        // Same two-tag outline as pointDescriptor but with code 289. It is nested by shape at tag
        // 14, and by placement and viewportKey. pathPointDescriptor also uses 289 for its first
        // two tags, without nesting this spec.
        precisePointDescriptor
                .add(289, 1, null)
                .add(289, 2, null)
        ;
        // Three code-277 fields. Nested by shapeDescriptor at tag 13 and by the CLICKABLE_ICON
        // group of clickableDescriptor at tag 31.
        triplePointDescriptor
                .add(277, 1, null)
                .add(277, 2, null)
                .add(277, 3, null)
        ;
        // Mixes shared and inline specs. Tag 2 is pointDescriptor, and tags 13 and 14 are the
        // triple and precise point specs. Between them sit two code-538 inline groups, "POLY_LINE"
        // with tags 4 to 6 and "POLYGON" with tags 8 to 12. POLYGON's tag 12 uses code 1049, which
        // elsewhere appears only at displayLayer tag 17.
        shapeDescriptor
                .add(277, 1, null)
                .add(539, 2, pointDescriptor)
                .add(538, 3, new FieldSpec("POLY_LINE")
                                .add(533, 4, null)
                                .add(533, 5, null)
                                .add(537, 6, null)
                )
                .add(538, 7, new FieldSpec("POLYGON")
                                .add(533, 8, null)
                                .add(533, 9, null)
                                .add(537, 10, null)
                                .add(533, 11, null)
                                .add(1049, 12, null)
                )
                .add(539, 13, triplePointDescriptor)
                .add(539, 14, precisePointDescriptor)
        ;
        // Tag 1 nests pointDescriptor under code 283, followed by two code-277 fields and one
        // code-533 field, none with a default. Among the specs that pass this object are
        // routeQuery, result, viewState, query, placement, viewportKey, viewportHolder and
        // displayLayer's DISPLAY_FILTER group.
        viewportDescriptor
                .add(283, 1, pointDescriptor)
                .add(277, 2, null)
                .add(277, 3, null)
                .add(533, 4, null)
        ;
        // Tags 2 and 3 are the only fields with code 530 in this block. Tag 1 nests
        // pointDescriptor under code 283. routeQuery (tag 26) and viewState (tag 28) nest this
        // spec.
        pointRangeDescriptor
                .add(283, 1, pointDescriptor)
                .add(530, 2, null)
                .add(530, 3, null)
        ;
        // Four code-277 fields, then tag 5 defaulting to 1L. clickableTileDescriptor nests it at
        // tag 1 under 283, and layersRequestDescriptor at tag 3 under 1051.
        rectangleDescriptor
                .add(277, 1, null)
                .add(277, 2, null)
                .add(277, 3, null)
                .add(277, 4, null)
                .add(533, 5, 1L)
        ;
        // Tag 1 nests coordinateDescriptor and tag 2 defaults to 1L. Tag 3 uses code 1043 with no
        // default. routeQueryDescriptor nests this spec at tag 6.
        coordinateRecordDescriptor
                .add(539, 1, coordinateDescriptor)
                .add(533, 2, 1L)
                .add(1043, 3, null)
        ;
        // Tag 17 is added before tag 1. Tag 1 opens an inline code-1050 spec "ICON_DEFINITION"
        // holding tags 2 and 3, and tag 2 there is the only code-290 field in this block.
        // routeResponseDescriptor nests this spec at tag 10.
        iconDescriptor
                .add(533, 17, 1L)
                .add(1050, 1, new FieldSpec("ICON_DEFINITION")
                                .add(290, 2, null)
                                .add(537, 3, null)
                )
        ;
        // Tag 4 is absent; the tags run 1, 2, 3, 5, 6. Tag 2 nests shapeDescriptor and tag 5
        // defaults to 0L. routeQuery, trip, waypointList and routeResponse's WAYPOINT_FEEDBACK
        // group all nest this spec.
        waypointDescriptor
                .add(540, 1, null)
                .add(539, 2, shapeDescriptor)
                .add(540, 3, null)
                .add(533, 5, 0L)
                .add(536, 6, ProtoMessage.TYPE_INT32)
        ;
        // Three plain fields. routeResponseDescriptor nests it under code 1051 at tag 12.
        attachmentDescriptor
                .add(284, 1, null)
                .add(540, 2, null)
                .add(540, 3, null)
        ;
        // Tags 2 and 10 use code 1051, with waypoint and parameter specs; parameter is filled
        // further down. Tag 25 is added between 13 and 14, and tags 18 and 19 are absent, so the
        // tags neither follow call order nor form an unbroken run. Only some fields have defaults:
        // tag 5 is 3L, and tags 4, 7 and 15 are 0L. Tag 8, code 545, also defaults to 0L.
        routeQueryDescriptor
                .add(1045, 1, null)
                .add(1051, 2, waypointDescriptor)
                .add(539, 3, pairDescriptor)
                .add(533, 4, 0L)
                .add(533, 5, 3L)
                .add(539, 6, coordinateRecordDescriptor)
                .add(533, 7, 0L)
                .add(545, 8, 0L)
                .add(539, 9, viewportDescriptor)
                .add(1051, 10, parameterDescriptor)
                .add(536, 11, ProtoMessage.TYPE_INT32)
                .add(536, 12, ProtoMessage.TYPE_STRING)
                .add(536, 13, ProtoMessage.TYPE_INT32)
                .add(536, 25, ProtoMessage.TYPE_INT32)
                .add(536, 14, ProtoMessage.TYPE_INT32)
                .add(533, 15, 0L)
                .add(536, 16, ProtoMessage.TYPE_INT32)
                .add(539, 17, numberPairDescriptor)
                .add(536, 20, ProtoMessage.TYPE_INT32)
                .add(536, 21, ProtoMessage.TYPE_INT32)
                .add(536, 22, ProtoMessage.TYPE_INT32)
                .add(533, 23, null)
                .add(533, 24, null)
                .add(539, 26, pointRangeDescriptor)
                .add(536, 27, ProtoMessage.TYPE_INT32)
        ;
        // Three code-1050 inline groups sit among the plain fields. "WAYPOINT_FEEDBACK" owns tags
        // 6, 7 and 15, "TRIP" owns 9, 20 and 21, and "ALTERNATE_MODE" owns 18. The top level takes
        // 1 to 5, 8, 10 to 14, 16, 17, 19 and 22. A group's tags need not sit next to its opening
        // tag: tag 15 belongs to the group opened at 5. Tag 9 nests tripDescriptor and tag 16
        // nests routeNoteDescriptor, both filled later.
        routeResponseDescriptor
                .add(277, 1, null)
                .add(1045, 2, null)
                .add(539, 3, pairDescriptor)
                .add(533, 4, null)
                .add(1050, 5, new FieldSpec("WAYPOINT_FEEDBACK")
                        .add(277, 6, null)
                        .add(1051, 7, waypointDescriptor)
                        .add(540, 15, null)
                )
                .add(1050, 8, new FieldSpec("TRIP")
                                .add(1051, 9, tripDescriptor)
                                .add(540, 20, null)
                                .add(533, 21, 0L)
                )
                .add(539, 10, iconDescriptor)
                .add(540, 11, null)
                .add(1051, 12, attachmentDescriptor)
                .add(533, 13, 0L)
                .add(1051, 14, parameterDescriptor)
                .add(1051, 16, routeNoteDescriptor)
                .add(1050, 17, new FieldSpec("ALTERNATE_MODE")
                                .add(277, 18, null)
                )
                .add(536, 19, ProtoMessage.TYPE_STRING)
                .add(540, 22, null)
        ;
        // Twenty tags, 1 to 20, with no gaps. Tags 8 and 9 both pass pairDescriptor. Tag 12 is the
        // only code-546 field in this block. Tag 19 names stepDetailDescriptor, which is filled a
        // few statements below.
        stepDescriptor
                .add(533, 1, 0L)
                .add(540, 2, null)
                .add(533, 3, null)
                .add(533, 4, null)
                .add(533, 5, null)
                .add(540, 6, null)
                .add(540, 7, null)
                .add(539, 8, pairDescriptor)
                .add(539, 9, pairDescriptor)
                .add(533, 10, null)
                .add(540, 11, null)
                .add(546, 12, null)
                .add(540, 13, null)
                .add(536, 14, ProtoMessage.TYPE_STRING)
                .add(533, 15, null)
                .add(540, 16, null)
                .add(1045, 17, null)
                .add(1052, 18, null)
                .add(539, 19, stepDetailDescriptor)
                .add(540, 20, null)
        ;
        // Fields are added out of tag order: the inline groups at 7 (holding 8 and 9) and at 12
        // (holding 13 and 14) come before tags 10 and 11. Tag 10 nests stepDescriptor, filled just
        // above. Tag 15 nests tripSegment, filled below. routeResponse's TRIP group nests this
        // spec.
        tripDescriptor
                .add(533, 1, null)
                .add(533, 2, null)
                .add(533, 3, null)
                .add(539, 4, pairDescriptor)
                .add(539, 5, pairDescriptor)
                .add(540, 6, null)
                .add(1050, 7, new FieldSpec("OFFSET_POLYLINE")
                                .add(283, 8, shapeDescriptor)
                                .add(537, 9, null)
                )
                .add(1050, 12, new FieldSpec("ETA_FROM_POINT")
                                .add(533, 13, null)
                                .add(277, 14, null)
                )
                .add(1051, 10, stepDescriptor)
                .add(533, 11, null)
                .add(1051, 15, tripSegmentDescriptor)
                .add(1051, 16, waypointDescriptor)
        ;
        // Tag 5 is absent. The inline "ALLOWABLE_VALUES" group opened at tag 4 holds only tag 6,
        // and tag 7 follows as a top-level field.
        settingDescriptor
                .add(277, 1, null)
                .add(284, 2, null)
                .add(277, 3, null)
                .add(1050, 4, new FieldSpec("ALLOWABLE_VALUES")
                                .add(540, 6, null)
                )
                .add(277, 7, null)
        ;
        // Two plain fields. Both routeQuery (tag 10) and routeResponse (tag 14) pass this object
        // before its add calls here have run.
        parameterDescriptor
                .add(277, 1, null)
                .add(533, 2, null)
        ;
        // Wraps settingDescriptor under code 1051. settingListHolderDescriptor nests this spec at
        // tag 1.
        settingListDescriptor
                .add(1051, 1, settingDescriptor)
        ;
        // Three code-540 fields. routeResponseDescriptor passes this spec at tag 16.
        routeNoteDescriptor
                .add(540, 1, null)
                .add(540, 2, null)
                .add(540, 3, null)
        ;
        // Codes 533 and 284. stepDetailDescriptor nests it at tag 5.
        stepDataDescriptor
                .add(533, 1, null)
                .add(284, 2, null)
        ;
        // Tags 4, 5 and 6 each use code 1051, with stepText, stepData and stepExtra. stepData is
        // filled just above; stepText and stepExtra are filled just below.
        stepDetailDescriptor
                .add(533, 1, null)
                .add(533, 2, null)
                .add(533, 3, null)
                .add(1051, 4, stepTextDescriptor)
                .add(1051, 5, stepDataDescriptor)
                .add(1051, 6, stepExtraDescriptor)
                .add(533, 7, null)
        ;
        // Tag 5 is added between tags 2 and 3. Every tag after the first uses code 540.
        stepTextDescriptor
                .add(533, 1, null)
                .add(540, 2, null)
                .add(540, 5, null)
                .add(540, 3, null)
                .add(540, 4, null)
        ;
        // Tag 2 defaults to 0L. tripDescriptor nests this spec at tag 15.
        tripSegmentDescriptor
                .add(277, 1, null)
                .add(533, 2, 0L)
        ;
        // Two code-533 fields. routeQueryDescriptor nests it at tag 17.
        numberPairDescriptor
                .add(533, 1, null)
                .add(533, 2, null)
        ;
        // Tag 5 uses code 536 with null rather than a ProtoMessage constant; this block uses both
        // forms for that code.
        stepExtraDescriptor
                .add(277, 1, null)
                .add(545, 2, null)
                .add(533, 3, null)
                .add(533, 4, null)
                .add(536, 5, null)
                .add(540, 6, null)
                .add(533, 7, null)
        ;
        // A single code-277 field. It is nested at tag 2 by most request specs here, under code
        // 283 or 539. containerRequest and shellRequest take it at tag 3 instead.
        idDescriptor
                .add(277, 1, null)
        ;
        // Same layout as pointDescriptor but a separate object. Nested by place, positionedMarker,
        // mapImage and twice by spanMarker.
        positionDescriptor
                .add(277, 1, null)
                .add(277, 2, null)
        ;
        // Tag 1 nests positionDescriptor, tag 4 uses code 1052 and tag 9 code 531. locationEntry
        // (tag 6), listing (tag 7), placeDetail (tag 5) and placeLabel (tag 3) all nest this spec.
        placeDescriptor
                .add(539, 1, positionDescriptor)
                .add(540, 2, null)
                .add(540, 3, null)
                .add(1052, 4, null)
                .add(533, 5, null)
                .add(540, 6, null)
                .add(540, 7, null)
                .add(540, 8, null)
                .add(531, 9, null)
                .add(540, 10, null)
        ;
        // Tags 1 to 4 with codes 537, 540, 533 and 533. thumbnailDescriptor has the same codes and
        // tags but is its own object.
        imageDescriptor
                .add(537, 1, null)
                .add(540, 2, null)
                .add(533, 3, null)
                .add(533, 4, null)
        ;
        // Tag 2 nests imageDescriptor under code 283.
        imageEntryDescriptor
                .add(275, 1, null)
                .add(283, 2, imageDescriptor)
        ;
        // Tags 3 and 4 are code 536 with null, while tags 5 and 6 are code 536 with
        // ProtoMessage.TYPE_INT32. recordDescriptor nests this spec at tag 1 under 283.
        recordKeyDescriptor
                .add(275, 1, null)
                .add(277, 2, null)
                .add(536, 3, null)
                .add(536, 4, null)
                .add(536, 5, ProtoMessage.TYPE_INT32)
                .add(536, 6, ProtoMessage.TYPE_INT32)
        ;
        // Tag 11 is absent. Tag 17 is added after 10 and tag 21 after 12, so the calls are out of
        // tag order. memberRecordDescriptor nests this spec at tag 2.
        recordDescriptor
                .add(283, 1, recordKeyDescriptor)
                .add(284, 2, null)
                .add(540, 3, null)
                .add(540, 4, null)
                .add(533, 5, null)
                .add(533, 6, null)
                .add(531, 7, null)
                .add(533, 8, null)
                .add(1052, 9, null)
                .add(540, 10, null)
                .add(533, 17, null)
                .add(533, 12, null)
                .add(536, 21, ProtoMessage.TYPE_INT32)
                .add(540, 13, null)
                .add(531, 14, null)
                .add(531, 15, null)
                .add(536, 16, ProtoMessage.TYPE_INT32)
                .add(540, 18, null)
                .add(540, 19, null)
                .add(540, 20, null)
        ;
        // Codes 531, 540, 540, 533 and 531. listingResult, listingMembers and listingSnapshot nest
        // it under 1051, and memberRecord nests it at tag 1.
        memberDescriptor
                .add(531, 1, null)
                .add(540, 2, null)
                .add(540, 3, null)
                .add(533, 4, null)
                .add(531, 5, null)
        ;
        nameIdDescriptor
                .add(540, 1, null)
                .add(540, 2, null)
                .add(531, 3, null)
        ;
        // Tag 6 nests placeDescriptor between plain fields. listingDescriptor passes this spec at
        // tag 10 and locationEntryHolder at tag 1.
        locationEntryDescriptor
                .add(540, 1, null)
                .add(540, 2, null)
                .add(531, 3, null)
                .add(540, 4, null)
                .add(540, 5, null)
                .add(539, 6, placeDescriptor)
                .add(531, 7, null)
                .add(531, 8, null)
        ;
        // Two code-540 fields and two code-533 fields. listingDescriptor nests it under 1051 at
        // tag 13.
        labelDescriptor
                .add(540, 1, null)
                .add(540, 2, null)
                .add(533, 3, null)
                .add(533, 4, null)
        ;
        // Tags 1 to 15 with no gaps. It nests place at 7, locationEntry under 1051 at 10 and label
        // under 1051 at 13, all filled above. Tags 12, 14 and 15 are code 536 with null.
        listingDescriptor
                .add(540, 1, null)
                .add(540, 2, null)
                .add(531, 3, null)
                .add(531, 4, null)
                .add(540, 5, null)
                .add(540, 6, null)
                .add(539, 7, placeDescriptor)
                .add(531, 8, null)
                .add(531, 9, null)
                .add(1051, 10, locationEntryDescriptor)
                .add(533, 11, null)
                .add(536, 12, null)
                .add(1051, 13, labelDescriptor)
                .add(536, 14, null)
                .add(536, 15, null)
        ;
        // Wraps listingDescriptor under 1051. listingResult and listingSnapshot both nest this
        // spec at tag 1.
        listingListDescriptor
                .add(1051, 1, listingDescriptor)
        ;
        // Codes 281 and 284. placeDetailDescriptor nests it at tag 7.
        blobDescriptor
                .add(281, 1, null)
                .add(284, 2, null)
        ;
        // Tag 6 is absent. Tag 5 nests place and tag 7 nests blob.
        placeDetailDescriptor
                .add(533, 1, null)
                .add(536, 2, null)
                .add(531, 3, null)
                .add(540, 4, null)
                .add(539, 5, placeDescriptor)
                .add(539, 7, blobDescriptor)
                .add(536, 8, null)
                .add(536, 9, null)
                .add(536, 10, null)
        ;
        // A single code-539 field at tag 1 whose spec is listingDescriptor.
        listingHolderDescriptor
                .add(539, 1, listingDescriptor)
        ;
        // Nests placeDescriptor at tag 3 between string-coded fields.
        placeLabelDescriptor
                .add(540, 1, null)
                .add(540, 2, null)
                .add(539, 3, placeDescriptor)
                .add(536, 4, null)
        ;
        // A single code-539 field whose spec is locationEntryDescriptor.
        locationEntryHolderDescriptor
                .add(539, 1, locationEntryDescriptor)
        ;
        // Defaults are 50L for tag 1, 0L for tag 2 and -1L for tags 3 and 4. searchQueryDescriptor
        // repeats the 50L and -1L defaults on its own tags 2 and 3 instead of nesting this spec.
        pagingDescriptor
                .add(533, 1, 50L)
                .add(533, 2, 0L)
                .add(531, 3, -1L)
                .add(531, 4, -1L)
        ;
        // Tag 2 nests pagingDescriptor. Tag 1 is a plain code-531 field.
        pagedQueryDescriptor
                .add(531, 1, null)
                .add(539, 2, pagingDescriptor)
        ;
        // listingSnapshotDescriptor below has the same three parts but inserts a code-537 field at
        // tag 2, so listing members and the final 531 field move to tags 3 and 4 there.
        listingResultDescriptor
                .add(539, 1, listingListDescriptor)
                .add(1051, 2, memberDescriptor)
                .add(531, 3, null)
        ;
        // Tag 2 defaults to 50L and tag 3 to -1L, the same values pagingDescriptor uses for its
        // tags 1 and 3.
        searchQueryDescriptor
                .add(540, 1, null)
                .add(533, 2, 50L)
                .add(531, 3, -1L)
        ;
        // Pairs one listing at tag 1 with a code-1051 member field at tag 2.
        listingMembersDescriptor
                .add(539, 1, listingDescriptor)
                .add(1051, 2, memberDescriptor)
        ;
        // Codes 536 and 531, both with null.
        toggleDescriptor
                .add(536, 1, null)
                .add(531, 2, null)
        ;
        // Codes 533, 540 and 531 at tags 1 to 3.
        statusDescriptor
                .add(533, 1, null)
                .add(540, 2, null)
                .add(531, 3, null)
        ;
        // Code 533 at tag 1 and 536 at tag 2. switchDescriptor below uses the same two codes in
        // the reverse order.
        optionDescriptor
                .add(533, 1, null)
                .add(536, 2, null)
        ;
        // Code 536 at tag 1 and 533 at tag 2, the same layout as flagCountDescriptor, which is a
        // separate object.
        switchDescriptor
                .add(536, 1, null)
                .add(533, 2, null)
        ;
        // A single code-536 field with null.
        booleanDescriptor
                .add(536, 1, null)
        ;
        // Nests member at tag 1 and record at tag 2.
        memberRecordDescriptor
                .add(539, 1, memberDescriptor)
                .add(539, 2, recordDescriptor)
        ;
        // Tag 2 nests markerDescriptor, which is filled three statements below; positionedMarker
        // and spanMarker also pass it before that.
        namedMarkerDescriptor
                .add(540, 1, null)
                .add(539, 2, markerDescriptor)
        ;
        positionedMarkerDescriptor
                .add(539, 1, positionDescriptor)
                .add(539, 2, markerDescriptor)
        ;
        // Both tags 1 and 2 nest the same positionDescriptor object. Tag 3 nests markerDescriptor.
        spanMarkerDescriptor
                .add(539, 1, positionDescriptor)
                .add(539, 2, positionDescriptor)
                .add(539, 3, markerDescriptor)
        ;
        // Tags 1 to 5 with codes 540, 533, 533, 533 and 537. Three specs above pass this object
        // before this statement runs.
        markerDescriptor
                .add(540, 1, null)
                .add(533, 2, null)
                .add(533, 3, null)
                .add(533, 4, null)
                .add(537, 5, null)
        ;
        // Tag 3 is absent, and tag 4 defaults to 20L. Tag 2 nests positionDescriptor.
        mapImageDescriptor
                .add(540, 1, null)
                .add(539, 2, positionDescriptor)
                .add(533, 4, 20L)
                .add(533, 5, null)
                .add(533, 6, null)
                .add(533, 7, null)
                .add(537, 8, null)
        ;
        // Nests listingList at tag 1, a code-537 field at tag 2 and member under 1051 at tag 3.
        listingSnapshotDescriptor
                .add(539, 1, listingListDescriptor)
                .add(537, 2, null)
                .add(1051, 3, memberDescriptor)
                .add(531, 4, null)
        ;
        // A single code-539 field at tag 1 with null where other 539 fields pass a spec. wrapper,
        // container, holder, carrier, packet, parcel, capsule, casing, shell and sleeve below
        // repeat this one-field layout, each as its own object.
        envelopeDescriptor
                .add(539, 1, null)
        ;
        // Tag 1 is code 533, tag 2 nests idDescriptor and tag 3 is code 539 with null.
        // wrapperRequest, holderRequest, carrierRequest, parcelRequest and capsuleRequest repeat
        // this layout exactly. containerRequest and shellRequest swap the last two so idDescriptor
        // sits at tag 3. casingRequest and sleeveRequest end after tag 2.
        envelopeRequestDescriptor
                .add(533, 1, null)
                .add(539, 2, idDescriptor)
                .add(539, 3, null)
        ;
        wrapperDescriptor
                .add(539, 1, null)
        ;
        // Same three tags, codes and idDescriptor position as envelopeRequestDescriptor.
        wrapperRequestDescriptor
                .add(533, 1, null)
                .add(539, 2, idDescriptor)
                .add(539, 3, null)
        ;
        containerDescriptor
                .add(539, 1, null)
        ;
        // Unlike envelopeRequestDescriptor, idDescriptor is at tag 3 and tag 2 is code 539 with
        // null.
        containerRequestDescriptor
                .add(533, 1, null)
                .add(539, 2, null)
                .add(539, 3, idDescriptor)
        ;
        holderDescriptor
                .add(539, 1, null)
        ;
        // Same layout as envelopeRequestDescriptor, with idDescriptor at tag 2.
        holderRequestDescriptor
                .add(533, 1, null)
                .add(539, 2, idDescriptor)
                .add(539, 3, null)
        ;
        carrierDescriptor
                .add(539, 1, null)
        ;
        // Same layout as envelopeRequestDescriptor.
        carrierRequestDescriptor
                .add(533, 1, null)
                .add(539, 2, idDescriptor)
                .add(539, 3, null)
        ;
        packetDescriptor
                .add(539, 1, null)
        ;
        parcelDescriptor
                .add(539, 1, null)
        ;
        // Same layout as envelopeRequestDescriptor.
        parcelRequestDescriptor
                .add(533, 1, null)
                .add(539, 2, idDescriptor)
                .add(539, 3, null)
        ;
        // Same layout as envelopeRequestDescriptor, although capsuleDescriptor is filled only in
        // the next statement.
        capsuleRequestDescriptor
                .add(533, 1, null)
                .add(539, 2, idDescriptor)
                .add(539, 3, null)
        ;
        capsuleDescriptor
                .add(539, 1, null)
        ;
        casingDescriptor
                .add(539, 1, null)
        ;
        shellDescriptor
                .add(539, 1, null)
        ;
        // Matches containerRequestDescriptor, with idDescriptor at tag 3.
        shellRequestDescriptor
                .add(533, 1, null)
                .add(539, 2, null)
                .add(539, 3, idDescriptor)
        ;
        // Code 536 at tag 1 and code 533 at tag 2. subjectUpdate (tag 4), flagCountHolder and
        // flagCountPair nest it.
        flagCountDescriptor
                .add(536, 1, null)
                .add(533, 2, null)
        ;
        flagCountHolderDescriptor
                .add(539, 1, flagCountDescriptor)
        ;
        // Stops after tag 2, so it has no code-539 field with null at tag 3.
        casingRequestDescriptor
                .add(533, 1, null)
                .add(539, 2, idDescriptor)
        ;
        // Tag 2 is code 536 with null, while tags 4 to 6 carry ProtoMessage.TYPE_INT32.
        // subjectState, subjectHolder, profileResponse and profileUpdate nest this spec.
        subjectDescriptor
                .add(277, 1, null)
                .add(536, 2, null)
                .add(533, 3, null)
                .add(536, 4, ProtoMessage.TYPE_INT32)
                .add(536, 5, ProtoMessage.TYPE_INT32)
                .add(536, 6, ProtoMessage.TYPE_INT32)
        ;
        // Tag 1 nests subjectDescriptor under 283. Tag 2 is code 536 with TYPE_INT32 and tag 3 is
        // code 536 with null.
        subjectStateDescriptor
                .add(283, 1, subjectDescriptor)
                .add(536, 2, ProtoMessage.TYPE_INT32)
                .add(536, 3, null)
                .add(533, 4, null)
        ;
        // Twenty-two tags, 1 to 22 with no gaps and no defaults, mixing codes 531, 533, 535, 536
        // and 540. trackDescriptor nests it under 1051 at tag 12.
        statisticsDescriptor
                .add(533, 1, null)
                .add(531, 2, null)
                .add(531, 3, null)
                .add(531, 4, null)
                .add(540, 5, null)
                .add(533, 6, null)
                .add(531, 7, null)
                .add(531, 8, null)
                .add(531, 9, null)
                .add(531, 10, null)
                .add(536, 11, null)
                .add(535, 12, null)
                .add(535, 13, null)
                .add(533, 14, null)
                .add(535, 15, null)
                .add(535, 16, null)
                .add(533, 17, null)
                .add(533, 18, null)
                .add(533, 19, null)
                .add(533, 20, null)
                .add(533, 21, null)
                .add(533, 22, null)
        ;
        // Tag 1 nests shapeDescriptor under 283. Tag 7 defaults to -1L. Tag 9 is code 539 with
        // null.
        trackDescriptor
                .add(283, 1, shapeDescriptor)
                .add(533, 2, null)
                .add(540, 3, null)
                .add(536, 4, ProtoMessage.TYPE_INT32)
                .add(531, 5, null)
                .add(536, 6, null)
                .add(533, 7, -1L)
                .add(536, 8, ProtoMessage.TYPE_INT32)
                .add(539, 9, null)
                .add(536, 10, ProtoMessage.TYPE_INT32)
                .add(531, 11, null)
                .add(1051, 12, statisticsDescriptor)
        ;
        // Tags 2 and 3 use code 275, and tags 4 and 5 use code 1045. subjectRequest,
        // profileResponse and profileUpdate all nest it under 1051.
        historyEntryDescriptor
                .add(277, 1, null)
                .add(275, 2, null)
                .add(275, 3, null)
                .add(1045, 4, null)
                .add(1045, 5, null)
        ;
        // Tags 4 and 5 are absent; the calls go 1, 2, 3, 6, 7. Tag 2 nests idDescriptor and tag 3
        // nests subjectState.
        subjectRequestDescriptor
                .add(277, 1, null)
                .add(283, 2, idDescriptor)
                .add(539, 3, subjectStateDescriptor)
                .add(1051, 6, historyEntryDescriptor)
                .add(536, 7, null)
        ;

        // Its first three tags match subjectRequestDescriptor. Tag 4 nests flagCountDescriptor
        // instead of the history list.
        subjectUpdateDescriptor
                .add(277, 1, null)
                .add(283, 2, idDescriptor)
                .add(539, 3, subjectStateDescriptor)
                .add(539, 4, flagCountDescriptor)
        ;
        // A single code-283 field at tag 1 whose spec is subjectDescriptor.
        subjectHolderDescriptor
                .add(283, 1, subjectDescriptor)
        ;
        // idQuery, idLookup, idCheck and idProbe share one layout: code 277 at tag 1 and
        // idDescriptor under 283 at tag 2. They are four separate objects, so a change to one
        // leaves the rest as they are.
        idQueryDescriptor
                .add(277, 1, null)
                .add(283, 2, idDescriptor)
        ;
        // Same codes and tags as imageDescriptor. mediaItemDescriptor nests it at tag 4.
        thumbnailDescriptor
                .add(537, 1, null)
                .add(540, 2, null)
                .add(533, 3, null)
                .add(533, 4, null)
        ;
        // Tags 1 to 8 with no gaps. Tags 6 and 7 are code 536 with null.
        mediaItemDescriptor
                .add(540, 1, null)
                .add(540, 2, null)
                .add(533, 3, null)
                .add(539, 4, thumbnailDescriptor)
                .add(540, 5, null)
                .add(536, 6, null)
                .add(536, 7, null)
                .add(533, 8, null)
        ;
        idLookupDescriptor
                .add(277, 1, null)
                .add(283, 2, idDescriptor)
        ;
        // Nine tags with no nested spec or default, mixing codes 1043 and 1052.
        valueListsDescriptor
                .add(1043, 1, null)
                .add(1052, 2, null)
                .add(1052, 3, null)
                .add(1043, 4, null)
                .add(1043, 5, null)
                .add(1043, 6, null)
                .add(1043, 7, null)
                .add(1043, 8, null)
                .add(1052, 9, null)
        ;
        idCheckDescriptor
                .add(277, 1, null)
                .add(283, 2, idDescriptor)
        ;
        // A single code-277 field.
        countDescriptor
                .add(277, 1, null)
        ;
        // The inline "CONTACT" group opened at tag 3 takes tags 4, 5, 6 and 12, so 7 to 11 are
        // unused in this spec. Tag 12 uses code 280 with null.
        contactRequestDescriptor
                .add(277, 1, null)
                .add(283, 2, idDescriptor)
                .add(1050, 3, new FieldSpec("CONTACT")
                                .add(275, 4, null)
                                .add(284, 5, null)
                                .add(540, 6, null)
                                .add(280, 12, null)
                )
        ;
        // Codes 533 and 531. It is nested by groupRequest's GROUP group, groupDefinition's
        // GROUP_SPEC group and contactGroupsRequest's CONTACT group.
        groupKeyDescriptor
                .add(533, 1, null)
                .add(531, 2, null)
        ;
        // The inline "GROUP" group at tag 3 nests groupKeyDescriptor under 283 at tag 4.
        groupRequestDescriptor
                .add(277, 1, null)
                .add(283, 2, idDescriptor)
                .add(1050, 3, new FieldSpec("GROUP")
                        .add(283, 4, groupKeyDescriptor)
                        .add(540, 5, null)
                )
        ;
        // Its only top-level field is the inline group at tag 1, so every other field sits under
        // "GROUP_SPEC".
        groupDefinitionDescriptor
                .add(1050, 1, new FieldSpec("GROUP_SPEC")
                        .add(283, 2, groupKeyDescriptor)
                        .add(533, 3, null)
                )
        ;
        // Uses the same inline name "CONTACT" as contactRequestDescriptor. The two are separate
        // FieldSpec objects with different inner tags: 4 to 9 here, and 4, 5, 6 and 12 there. A
        // group name therefore does not identify a layout.
        contactGroupsRequestDescriptor
                .add(277, 1, null)
                .add(283, 2, idDescriptor)
                .add(1050, 3, new FieldSpec("CONTACT")
                                .add(531, 4, null)
                                .add(540, 5, null)
                                .add(540, 6, null)
                                .add(277, 7, null)
                                .add(280, 8, null)
                                .add(1051, 9, groupKeyDescriptor)
                )
        ;
        // Two code-1043 fields.
        valuePairListDescriptor
                .add(1043, 1, null)
                .add(1043, 2, null)
        ;
        idProbeDescriptor
                .add(277, 1, null)
                .add(283, 2, idDescriptor)
        ;
        // Codes 275, 277, 277 and 531. entryStampListDescriptor wraps it under 1051.
        entryStampDescriptor
                .add(275, 1, null)
                .add(277, 2, null)
                .add(277, 3, null)
                .add(531, 4, null)
        ;
        entryStampListDescriptor
                .add(1051, 1, entryStampDescriptor)
        ;
        // The inline "PROFILE_PHOTO" group holds only tag 4. profilePhotoDescriptor below uses the
        // same name for a different group holding tags 2 to 5.
        profilePhotoRequestDescriptor
                .add(277, 1, null)
                .add(283, 2, idDescriptor)
                .add(1050, 3, new FieldSpec("PROFILE_PHOTO")
                                .add(537, 4, null)
                )
        ;
        sleeveDescriptor
                .add(539, 1, null)
        ;
        // Matches casingRequestDescriptor: code 533 at tag 1 and idDescriptor at tag 2.
        sleeveRequestDescriptor
                .add(533, 1, null)
                .add(539, 2, idDescriptor)
        ;
        // Seven code-540 fields. layerDescriptor nests it at tag 101 and indexedLinesDescriptor at
        // tag 3.
        textLinesDescriptor
                .add(540, 1, null)
                .add(540, 2, null)
                .add(540, 3, null)
                .add(540, 4, null)
                .add(540, 5, null)
                .add(540, 6, null)
                .add(540, 7, null)
        ;
        // Code 536 with null, then code 540. The REQUEST group of requestDescriptor nests it at
        // tag 29.
        flaggedTextDescriptor
                .add(536, 1, null)
                .add(540, 2, null)
        ;
        textPairDescriptor
                .add(540, 1, null)
                .add(540, 2, null)
        ;
        // Nearly every field lives in the inline "REQUEST" group at tag 1, and only tag 33 sits
        // beside it at the top. REQUEST holds further groups: "REQUEST_FEATURED_MAPS" at 19
        // holding 20, "REQUEST_EDIT_INFO" at 12 holding 6 to 8 and 21, and "REQUEST_MLOG" at 34
        // holding 35 to 37. Tags 2, 5 and 7 default to -1L. No tag repeats across this tree and 24
        // is unused, so a new tag has to be checked against every level, not just its own group.
        requestDescriptor
                .add(1050, 1, new FieldSpec("REQUEST")
                                .add(533, 2, -1L)
                                .add(540, 3, null)
                                .add(1050, 19, new FieldSpec("REQUEST_FEATURED_MAPS")
                                                .add(284, 20, null)
                                )
                                .add(540, 4, null)
                                .add(1043, 22, null)
                                .add(1045, 23, null)
                                .add(533, 5, -1L)
                                .add(1050, 12, new FieldSpec("REQUEST_EDIT_INFO")
                                                .add(277, 6, null)
                                                .add(533, 7, -1L)
                                                .add(540, 8, null)
                                                .add(540, 21, null)
                                )
                                .add(533, 9, null)
                                .add(533, 10, null)
                                .add(533, 11, null)
                                .add(540, 14, null)
                                .add(540, 13, null)
                                .add(540, 26, null)
                                .add(536, 15, null)
                                .add(540, 17, null)
                                .add(531, 18, null)
                                .add(540, 16, null)
                                .add(540, 25, null)
                                .add(540, 27, null)
                                .add(536, 30, null)
                                .add(536, 28, null)
                                .add(539, 29, flaggedTextDescriptor)
                                .add(1051, 31, textPairDescriptor)
                                .add(540, 32, null)
                                .add(538, 34, new FieldSpec("REQUEST_MLOG")
                                                .add(277, 35, null)
                                                .add(540, 36, null)
                                                .add(531, 37, null)
                                )
                )
                .add(540, 33, null);
        // Every tag from 1 to 29 appears once, but 24 is added between 20 and 21. Tag 5 defaults
        // to 9L, and tag 22 to 128L, the value layersRequest gives its tag 1. Tag 11 is code 539
        // with null. Tags 3, 12 and 28 pass the viewport, coordinate and pointRange specs.
        viewStateDescriptor
                .add(277, 1, null)
                .add(284, 2, null)
                .add(539, 3, viewportDescriptor)
                .add(533, 4, 0L)
                .add(533, 5, 9L)
                .add(536, 6, ProtoMessage.TYPE_STRING)
                .add(536, 7, ProtoMessage.TYPE_INT32)
                .add(536, 8, ProtoMessage.TYPE_INT32)
                .add(537, 9, null)
                .add(540, 10, null)
                .add(539, 11, null)
                .add(539, 12, coordinateDescriptor)
                .add(536, 13, ProtoMessage.TYPE_INT32)
                .add(536, 14, ProtoMessage.TYPE_INT32)
                .add(536, 15, ProtoMessage.TYPE_INT32)
                .add(533, 16, null)
                .add(536, 17, ProtoMessage.TYPE_INT32)
                .add(536, 18, ProtoMessage.TYPE_INT32)
                .add(536, 19, ProtoMessage.TYPE_INT32)
                .add(536, 20, ProtoMessage.TYPE_STRING)
                .add(536, 24, ProtoMessage.TYPE_STRING)
                .add(533, 21, 0L)
                .add(533, 22, 128L)
                .add(536, 23, ProtoMessage.TYPE_STRING)
                .add(536, 25, ProtoMessage.TYPE_INT32)
                .add(536, 26, ProtoMessage.TYPE_INT32)
                .add(1051, 27, shapeDescriptor)
                .add(539, 28, pointRangeDescriptor)
                .add(536, 29, null)
        ;
        // Tags 1 to 15 in order. Tags 8 and 9 pass layerDescriptor and detailsDescriptor, both
        // filled further down. Tags 11 and 12 default to 0L and tag 13 to -1L. resultLayer,
        // resultHolder and profileResponse nest this spec.
        resultDescriptor
                .add(277, 1, null)
                .add(540, 2, null)
                .add(540, 3, null)
                .add(540, 4, null)
                .add(536, 5, ProtoMessage.TYPE_INT32)
                .add(540, 6, null)
                .add(539, 7, viewportDescriptor)
                .add(1051, 8, layerDescriptor)
                .add(1051, 9, detailsDescriptor)
                .add(1052, 10, null)
                .add(533, 11, 0L)
                .add(533, 12, 0L)
                .add(533, 13, -1L)
                .add(540, 14, null)
                .add(540, 15, null)
        ;
        // Tag 1 is code 1052, followed by seven code-540 fields and a code-533 field. result (tag
        // 9) and the KML_INFO group of layer (tag 94) nest it.
        detailsDescriptor
                .add(1052, 1, null)
                .add(540, 2, null)
                .add(540, 3, null)
                .add(540, 4, null)
                .add(540, 5, null)
                .add(540, 6, null)
                .add(540, 7, null)
                .add(540, 8, null)
                .add(533, 9, null)
        ;
        // Codes 540, 277 and 537. layerDescriptor passes it under 1051 at tag 100.
        imageRefDescriptor
                .add(540, 1, null)
                .add(277, 2, null)
                .add(537, 3, null)
        ;
        // Tags 2 and 3 are absent. layer (tag 118) and featureDetail (tag 6) nest this spec.
        summaryDescriptor
                .add(533, 1, null)
                .add(533, 4, null)
                .add(1045, 5, null)
                .add(540, 6, null)
        ;
        // Code 536 with TYPE_STRING, then two code-280 fields with null.
        toggleRangeDescriptor
                .add(536, 1, ProtoMessage.TYPE_STRING)
                .add(280, 2, null)
                .add(280, 3, null)
        ;
        // Two code-540 fields. labelPairListDescriptor nests them under 1051.
        labelPairDescriptor
                .add(540, 1, null)
                .add(540, 2, null)
        ;
        labeledPairsDescriptor
                .add(540, 1, null)
                .add(540, 2, null)
                .add(1052, 3, null)
                .add(539, 4, pairDescriptor)
                .add(539, 5, pairDescriptor)
        ;
        // Nested by layerDescriptor at tag 151.
        labelPairListDescriptor
                .add(1051, 1, labelPairDescriptor)
                .add(540, 2, null)
        ;
        // Besides its top-level fields this spec holds six inline groups. "ENHANCED_CONTENT" at 12
        // has 13 to 16, "REFERENCE" at 18 has 19 to 21, and "KML_INFO" at 90 has 91 to 96.
        // "FRIEND_PROFILE_INFO" at 110 has 111 to 113, 121, 122, 125 and 127 to 136, with 131
        // defaulting to 2400000L. "AD_INFO" at 70 has 71 to 73, 115, 116 and 140. "GEOCODE_INFO"
        // at 141 has 142, 143, 146 and 147. Group and top-level tags interleave, for example 115
        // and 116 against the top-level 117. GEOCODE_INFO tag 146 passes layerDescriptor itself,
        // so following nested specs from here can come back to this object.
        layerDescriptor
                .add(277, 1, null)
                .add(540, 2, null)
                .add(539, 3, shapeDescriptor)
                .add(1052, 4, null)
                .add(540, 11, null)
                .add(1050, 12, new FieldSpec("ENHANCED_CONTENT")
                                .add(284, 13, null)
                                .add(1052, 14, null)
                                .add(1052, 15, null)
                                .add(284, 16, null)
                )
                .add(1050, 18, new FieldSpec("REFERENCE")
                                .add(284, 19, null)
                                .add(284, 20, null)
                                .add(284, 21, null)
                )
                .add(536, 22, ProtoMessage.TYPE_STRING)
                .add(540, 23, null)
                .add(540, 24, null)
                .add(538, 90, new FieldSpec("KML_INFO")
                                .add(1052, 91, null)
                                .add(540, 92, null)
                                .add(540, 93, null)
                                .add(539, 94, detailsDescriptor)
                                .add(540, 95, null)
                                .add(536, 96, ProtoMessage.TYPE_STRING)
                )
                .add(1051, 100, imageRefDescriptor)
                .add(539, 101, textLinesDescriptor)
                .add(540, 102, null)
                .add(538, 110, new FieldSpec("FRIEND_PROFILE_INFO")
                                .add(275, 111, null)
                                .add(284, 112, null)
                                .add(540, 113, null)
                                .add(533, 135, null)
                                .add(531, 121, null)
                                .add(533, 122, null)
                                .add(533, 125, null)
                                .add(540, 127, null)
                                .add(277, 128, null)
                                .add(280, 129, null)
                                .add(531, 130, null)
                                .add(531, 131, 2400000L)
                                .add(536, 132, ProtoMessage.TYPE_INT32)
                                .add(536, 133, ProtoMessage.TYPE_INT32)
                                .add(536, 134, ProtoMessage.TYPE_INT32)
                                .add(540, 136, null)
                )
                .add(538, 70, new FieldSpec("AD_INFO")
                                .add(284, 71, null)
                                .add(540, 140, null)
                                .add(540, 72, null)
                                .add(540, 73, null)
                                .add(540, 115, null)
                                .add(540, 116, null)
                )
                .add(540, 117, null)
                .add(539, 118, summaryDescriptor)
                .add(534, 119, null)
                .add(533, 120, null)
                .add(536, 123, ProtoMessage.TYPE_INT32)
                .add(540, 124, null)
                .add(536, 126, ProtoMessage.TYPE_INT32)
                .add(536, 149, ProtoMessage.TYPE_INT32)
                .add(536, 152, ProtoMessage.TYPE_STRING)
                .add(536, 137, ProtoMessage.TYPE_INT32)
                .add(536, 138, ProtoMessage.TYPE_INT32)
                .add(540, 139, null)
                .add(538, 141, new FieldSpec("GEOCODE_INFO")
                    .add(540, 142, null)
                    .add(533, 143, null)
                    .add(1051, 146, layerDescriptor)
                    .add(533, 147, 0L)
                )
                .add(540, 144, null)
                .add(539, 145, null)
                .add(540, 148, null)
                .add(540, 150, null)
                .add(539, 151, labelPairListDescriptor)
        ;
        // The inline "AUTHOR" group at tag 2 holds tags 3 and 4, and the top level resumes at 5.
        // featureDetailDescriptor nests this spec at tag 9.
        authoredEntryDescriptor
                .add(540, 1, null)
                .add(538, 2, new FieldSpec("AUTHOR")
                                .add(531, 3, null)
                                .add(540, 4, null)
                )
                .add(531, 5, null)
                .add(533, 6, null)
                .add(540, 7, null)
                .add(540, 8, null)
                .add(536, 9, null)
                .add(1052, 10, null)
        ;
        // Tags 4 and 5 default to 1L and 2L, and tags 7 and 10 to 12 are absent. The inline
        // "DISPLAY_FILTER" group at tag 6 jumps to tags 61, 62, 63 and 65: 61 defaults to 0L, 62
        // to 21L, 63 carries a string default, and 65 nests viewport. Tag 18 passes
        // keyPairDescriptor, filled in the next statement.
        displayLayerDescriptor
                .add(284, 1, null)
                .add(540, 2, null)
                .add(540, 3, null)
                .add(533, 4, 1L)
                .add(533, 5, 2L)
                .add(538, 6, new FieldSpec("DISPLAY_FILTER")
                                .add(533, 61, 0L)
                                .add(533, 62, 21L)
                                .add(540, 63, "")
                                .add(539, 65, viewportDescriptor)
                )
                .add(531, 8, null)
                .add(531, 9, null)
                .add(540, 13, null)
                .add(540, 14, null)
                .add(533, 15, null)
                .add(536, 16, ProtoMessage.TYPE_INT32)
                .add(1049, 17, null)
                .add(1051, 18, keyPairDescriptor)
                .add(536, 19, ProtoMessage.TYPE_INT32)
                .add(536, 20, ProtoMessage.TYPE_INT32)
                .add(533, 21, 0L)
                .add(540, 22, null);
        // Two code-284 fields. Nested by displayLayer (tag 18), layersResponse (tag 13) and the
        // LAYERS_REQUEST group of layersRequest (tag 22).
        keyPairDescriptor
                .add(284, 1, null)
                .add(284, 2, null)
        ;
        // Tag 8 is code 541 defaulting to 0L; namedValueDescriptor is the only other spec that
        // uses 541, with the same default. Tag 9 nests authoredEntry.
        featureDetailDescriptor
                .add(284, 1, null)
                .add(284, 2, null)
                .add(540, 3, null)
                .add(540, 4, null)
                .add(536, 5, ProtoMessage.TYPE_STRING)
                .add(539, 6, summaryDescriptor)
                .add(533, 7, null)
                .add(541, 8, 0L)
                .add(539, 9, authoredEntryDescriptor)
        ;
        // Nests layerDescriptor at tag 3. layerEntryHolderDescriptor wraps it.
        layerEntryDescriptor
                .add(284, 1, null)
                .add(284, 2, null)
                .add(539, 3, layerDescriptor)
                .add(540, 4, null)
                .add(531, 5, null)
        ;
        // The "CLICKABLE_ICON" group at tag 3 holds tags 31 to 36, with 31 nesting triplePoint.
        // The "CLICKABLE_POLYLINE" and "CLICKABLE_POLYGON" groups at tags 4 and 5 are created with
        // a name and get no add calls. Tag 2 passes featureDetail under 1051.
        clickableDescriptor
                .add(277, 1, null)
                .add(1051, 2, featureDetailDescriptor)
                .add(538, 3, new FieldSpec("CLICKABLE_ICON")
                                .add(539, 31, triplePointDescriptor)
                                .add(533, 32, null)
                                .add(533, 33, null)
                                .add(533, 34, null)
                                .add(533, 35, null)
                                .add(533, 36, null)
                )
                .add(538, 4, new FieldSpec("CLICKABLE_POLYLINE"))
                .add(538, 5, new FieldSpec("CLICKABLE_POLYGON"))
        ;
        // Tag 1 nests rectangle under 283 and tag 3 nests clickable under 1051.
        // layersReplyDescriptor passes this spec at tag 2.
        clickableTileDescriptor
                .add(283, 1, rectangleDescriptor)
                .add(537, 2, null)
                .add(1051, 3, clickableDescriptor)
        ;
        // Its only top-level field is the "LAYERS_RESPONSE" group, whose tags start at 11.
        layersResponseDescriptor
                .add(1050, 1, new FieldSpec("LAYERS_RESPONSE")
                                .add(284, 11, null)
                                .add(1051, 12, clickableDescriptor)
                                .add(1051, 13, keyPairDescriptor)
                )
        ;
        viewportHolderDescriptor
                .add(539, 1, viewportDescriptor)
        ;
        displayLayerListDescriptor
                .add(1051, 1, displayLayerDescriptor)
        ;
        // Tag 1 defaults to 128L. The "LAYERS_REQUEST" group at tag 2 holds 21 and 22. Tag 3
        // passes rectangle under 1051 and tag 4 passes coordinate.
        layersRequestDescriptor
                .add(533, 1, 128L)
                .add(1050, 2, new FieldSpec("LAYERS_REQUEST")
                                .add(284, 21, null)
                                .add(1051, 22, keyPairDescriptor)
                )
                .add(1051, 3, rectangleDescriptor)
                .add(539, 4, coordinateDescriptor)
        ;
        // Nests layersResponse under 283 at tag 1 and clickableTile under 1051 at tag 2.
        layersReplyDescriptor
                .add(283, 1, layersResponseDescriptor)
                .add(1051, 2, clickableTileDescriptor)
        ;
        // Two code-284 fields, then coordinate at tag 3.
        tileQueryDescriptor
                .add(284, 1, null)
                .add(284, 2, null)
                .add(539, 3, coordinateDescriptor)
        ;
        layerEntryHolderDescriptor
                .add(539, 1, layerEntryDescriptor)
        ;
        // Tag 1 carries a string default and tag 2 defaults to 0L. Tag 4 nests viewport.
        queryDescriptor
                .add(540, 1, "")
                .add(533, 2, 0L)
                .add(540, 3, null)
                .add(539, 4, viewportDescriptor)
                .add(1045, 5, null)
                .add(536, 6, ProtoMessage.TYPE_INT32)
                .add(534, 7, null)
        ;
        // Passes three shared specs under 1051, item at 5, entry at 6 and displayLayer at 7. The
        // inline "CATEGORY_ICON" at 8 holds 9 to 11, and tag 12 follows at the top level.
        categoryDescriptor
                .add(277, 1, null)
                .add(533, 2, null)
                .add(540, 3, null)
                .add(540, 4, null)
                .add(1051, 5, itemDescriptor)
                .add(1051, 6, entryDescriptor)
                .add(1051, 7, displayLayerDescriptor)
                .add(1050, 8, new FieldSpec("CATEGORY_ICON")
                                .add(277, 9, null)
                                .add(281, 10, null)
                                .add(537, 11, null)
                )
                .add(534, 12, null)
        ;
        // Tag 1 nests result under 283, tag 2 displayLayer, and tag 3 layerPage, which is filled
        // in the next statement.
        resultLayerDescriptor
                .add(283, 1, resultDescriptor)
                .add(539, 2, displayLayerDescriptor)
                .add(539, 3, layerPageDescriptor)
        ;
        // Tag 1 defaults to 20L. Tag 3 nests displayLayerDescriptor.
        layerPageDescriptor
                .add(533, 1, 20L)
                .add(540, 2, null)
                .add(539, 3, displayLayerDescriptor)
        ;
        // Nests resultLayer and viewport, followed by two plain fields.
        resultViewDescriptor
                .add(539, 1, resultLayerDescriptor)
                .add(539, 2, viewportDescriptor)
                .add(533, 3, null)
                .add(540, 4, null)
        ;
        // Tag 2 nests routeResponse, and tag 3 passes waypointLayer under 1051; waypointLayer is
        // filled next. Tag 4 defaults to 0L.
        routeResultDescriptor
                .add(540, 1, null)
                .add(539, 2, routeResponseDescriptor)
                .add(1051, 3, waypointLayerDescriptor)
                .add(533, 4, 0L)
                .add(533, 5, null)
                .add(536, 6, ProtoMessage.TYPE_STRING)
                .add(536, 7, ProtoMessage.TYPE_INT32)
        ;
        // Tag 1 defaults to 0L and tag 3 nests layerDescriptor. waypointListDescriptor's WAYPOINT
        // group nests this spec.
        waypointLayerDescriptor
                .add(533, 1, 0L)
                .add(540, 2, null)
                .add(539, 3, layerDescriptor)
        ;
        // Tag 1 nests settingList, and tag 2 is code 536 with TYPE_INT32.
        settingListHolderDescriptor
                .add(539, 1, settingListDescriptor)
                .add(536, 2, ProtoMessage.TYPE_INT32)
        ;
        // Its only field is the inline "WAYPOINT" group, holding waypoint at 2 and waypointLayer
        // at 3.
        waypointListDescriptor
                .add(1050, 1, new FieldSpec("WAYPOINT")
                                .add(539, 2, waypointDescriptor)
                                .add(539, 3, waypointLayerDescriptor)
                )
        ;
        // Tags 3 and 4 are absent. The inline group at tag 5 holds tags 6 to 9. Tag 10 passes
        // historyEntry under 1051 and tag 12 nests point.
        profileResponseDescriptor
                .add(539, 1, subjectDescriptor)
                .add(539, 2, resultDescriptor)
                .add(1050, 5, new FieldSpec("PROFILE_PHOTO_RESPONSE_GAIA_IDS")
                                .add(531, 6, null)
                                .add(537, 7, null)
                                .add(537, 8, null)
                                .add(540, 9, null)
                )
                .add(1051, 10, historyEntryDescriptor)
                .add(531, 11, null)
                .add(539, 12, pointDescriptor)
                .add(533, 13, null)
                .add(533, 14, null)
        ;
        // The "PROFILE_PHOTO" group here holds tags 2 to 5, unlike the same-named group in
        // profilePhotoRequestDescriptor, which holds only tag 4.
        profilePhotoDescriptor
                .add(1050, 1, new FieldSpec("PROFILE_PHOTO")
                                .add(275, 2, null)
                                .add(537, 3, null)
                                .add(537, 4, null)
                                .add(540, 5, null)
                )
        ;
        // Codes 533, 536, 531 and 531. profileUpdateDescriptor nests it at tag 1.
        profileStatusDescriptor
                .add(533, 1, null)
                .add(536, 2, null)
                .add(531, 3, null)
                .add(531, 4, null)
        ;
        // Uses several of the same specs as profileResponseDescriptor under different tags:
        // subject at 2 instead of 1, historyEntry at 3 instead of 10, point at 5 instead of 12.
        profileUpdateDescriptor
                .add(539, 1, profileStatusDescriptor)
                .add(539, 2, subjectDescriptor)
                .add(1051, 3, historyEntryDescriptor)
                .add(531, 4, null)
                .add(539, 5, pointDescriptor)
                .add(533, 6, null)
        ;
        // Tag 2 is code 541 defaulting to 0L, matching featureDetail tag 8.
        namedValueDescriptor
                .add(540, 1, null)
                .add(541, 2, 0L)
        ;
        // Tag 1 nests flagCount, and tag 2 is code 539 with null.
        flagCountPairDescriptor
                .add(539, 1, flagCountDescriptor)
                .add(539, 2, null)
        ;
        // The "LAYER_STATE" group at tag 1 holds tags 2 to 9. Tags 10 to 13 sit at the top level,
        // with 12 carrying TYPE_STRING and 13 TYPE_INT32.
        layerStateDescriptor
                .add(1050, 1, new FieldSpec("LAYER_STATE")
                                .add(277, 2, null)
                                .add(281, 3, null)
                                .add(536, 4, null)
                                .add(536, 5, null)
                                .add(533, 6, null)
                                .add(540, 7, null)
                                .add(540, 8, null)
                                .add(536, 9, null)
                )
                .add(533, 10, null)
                .add(533, 11, null)
                .add(536, 12, ProtoMessage.TYPE_STRING)
                .add(536, 13, ProtoMessage.TYPE_INT32)
        ;
        // Same layout as entryListDescriptor, as a separate object.
        entryCollectionDescriptor
                .add(1051, 1, entryDescriptor)
        ;
        // Code 280 with ProtoMessage.TYPE_INT32. Elsewhere code 280 takes null or, in
        // layerRefBatch, TYPE_STRING.
        defaultFlagDescriptor
                .add(280, 1, ProtoMessage.TYPE_INT32)
        ;
        // Passes photoRefDescriptor under 1051; photoRef is filled in the next statement.
        photoRefListDescriptor
                .add(1051, 1, photoRefDescriptor)
        ;
        photoRefDescriptor
                .add(540, 1, null)
                .add(531, 2, null)
                .add(531, 3, null)
        ;
        // Tag 1 nests photoRef. The inline "PROFILE_PHOTO_PHOTO" group at tag 2 holds one code-537
        // field.
        profilePhotoDataDescriptor
                .add(539, 1, photoRefDescriptor)
                .add(1050, 2, new FieldSpec("PROFILE_PHOTO_PHOTO")
                                .add(537, 3, null)
                )
        ;
        // Two code-533 fields, then imageData at tag 3, which is filled next.
        tileImageDescriptor
                .add(533, 1, null)
                .add(533, 2, null)
                .add(539, 3, imageDataDescriptor)
        ;
        // A single code-537 field.
        imageDataDescriptor
                .add(537, 1, null)
        ;
        // Same layout as tileImageBatchDescriptor in the next statement; the two are distinct
        // objects.
        tileImageListDescriptor
                .add(1051, 1, tileImageDescriptor)
        ;
        tileImageBatchDescriptor
                .add(1051, 1, tileImageDescriptor)
        ;
        // Same single code-1045 field as timeSeriesDescriptor, as a separate object.
        timeListDescriptor
                .add(1045, 1, null)
        ;
        timeSeriesDescriptor
                .add(1045, 1, null)
        ;
        // Nests viewport at tag 1 and adds three code-540 fields. reportDescriptor passes it at
        // tag 7.
        viewportTextDescriptor
                .add(539, 1, viewportDescriptor)
                .add(540, 2, null)
                .add(540, 3, null)
                .add(540, 4, null)
        ;
        // Tag 2 nests pair, tag 4 is code 536 with TYPE_INT32, and tag 7 nests viewportText.
        reportDescriptor
                .add(533, 1, null)
                .add(539, 2, pairDescriptor)
                .add(540, 3, null)
                .add(536, 4, ProtoMessage.TYPE_INT32)
                .add(540, 5, null)
                .add(540, 6, null)
                .add(539, 7, viewportTextDescriptor)
                .add(533, 8, null)
        ;
        // Tag 1 nests point under 283, and tag 2 uses code 278, which elsewhere appears only in
        // responseDescriptor. The inline group at tag 3 holds tags 4 and 5.
        reviewRequestDescriptor
                .add(283, 1, pointDescriptor)
                .add(278, 2, null)
                .add(538, 3, new FieldSpec("REQUEST_REVIEWS")
                                .add(533, 4, null)
                                .add(533, 5, null)
                )
        ;
        // Tag 1 nests sectionDescriptor, which is filled next and itself passes
        // sectionItemDescriptor, filled after that.
        sectionListDescriptor
                .add(539, 1, sectionDescriptor)
                .add(540, 2, null)
        ;
        sectionDescriptor
                .add(533, 1, null)
                .add(533, 2, null)
                .add(1051, 3, sectionItemDescriptor)
                .add(533, 4, null)
        ;
        // Its tags start at 4 and run to 14. Tag 10 nests pairDescriptor.
        sectionItemDescriptor
                .add(533, 4, null)
                .add(533, 5, null)
                .add(540, 6, null)
                .add(540, 7, null)
                .add(540, 8, null)
                .add(540, 9, null)
                .add(539, 10, pairDescriptor)
                .add(540, 11, null)
                .add(540, 12, null)
                .add(540, 13, null)
                .add(540, 14, null)
        ;
        // Its only field is tag 2, which nests pointDescriptor under 283.
        requiredPointDescriptor
                .add(283, 2, pointDescriptor)
        ;
        // Mixes codes 277 and 1043 with point at tag 3 and two code-533 fields.
        pointValuesDescriptor
                .add(277, 1, null)
                .add(1043, 2, null)
                .add(539, 3, pointDescriptor)
                .add(533, 4, null)
                .add(533, 5, null)
        ;
        // Tag 5 defaults to 0L among plain code-540 fields.
        textEntryDescriptor
                .add(277, 1, null)
                .add(540, 2, null)
                .add(540, 3, null)
                .add(540, 4, null)
                .add(533, 5, 0L)
                .add(540, 6, null)
        ;
        // Tag 1 defaults to 0L, and tag 2 is code 536 with TYPE_INT32.
        countToggleDescriptor
                .add(533, 1, 0L)
                .add(536, 2, ProtoMessage.TYPE_INT32)
        ;
        // The "NOTICE" group holds tags 2 to 4. Tag 5 sits at the top level as code 539 with null.
        noticeDescriptor
                .add(1050, 1, new FieldSpec("NOTICE")
                                .add(284, 2, null)
                                .add(540, 3, null)
                                .add(536, 4, ProtoMessage.TYPE_INT32)
                )
                .add(539, 5, null)
        ;
        // Uses only tags 2, 4 and 8, with coordinate nested at 8.
        coordinateQueryDescriptor
                .add(534, 2, null)
                .add(284, 4, null)
                .add(539, 8, coordinateDescriptor)
        ;
        // Everything sits under the "RESPONSE" group at tag 1, whose tags skip 5 and run 2, 3, 4,
        // 6, 7.
        responseDescriptor
                .add(1050, 1, new FieldSpec("RESPONSE")
                        .add(284, 2, null)
                        .add(277, 3, null)
                        .add(278, 4, null)
                        .add(537, 6, null)
                        .add(284, 7, null)
                )
        ;
        // A single code-277 field. indexedLinesDescriptor nests it at tag 1 under 283.
        indexDescriptor
                .add(277, 1, null)
        ;
        // Nests index at tag 1 and textLines at tag 3, with a code-1052 field between them.
        indexedLinesDescriptor
                .add(283, 1, indexDescriptor)
                .add(1052, 2, null)
                .add(539, 3, textLinesDescriptor)
        ;
        // Tag 1 nests shape under 283 and tag 2 defaults to 1L. Tag 3 nests viewport.
        shapeViewDescriptor
                .add(283, 1, shapeDescriptor)
                .add(533, 2, 1L)
                .add(539, 3, viewportDescriptor)
                .add(536, 4, ProtoMessage.TYPE_STRING)
        ;
        // Passes indexedLines under 1051 at tag 2 between two plain fields.
        indexedLinesListDescriptor
                .add(277, 1, null)
                .add(1051, 2, indexedLinesDescriptor)
                .add(540, 3, null)
        ;
        // Nests shape at tag 4 and viewport at tag 5. Tag 3 is code 536 with null.
        shapeEntryDescriptor
                .add(533, 1, null)
                .add(540, 2, null)
                .add(536, 3, null)
                .add(539, 4, shapeDescriptor)
                .add(539, 5, viewportDescriptor)
        ;
        // idReferenceDescriptor below has the same outline but uses code 277 rather than 533 at
        // tag 1.
        versionedIdDescriptor
                .add(533, 1, null)
                .add(539, 2, idDescriptor)
        ;
        // Tag 1 defaults to 0L, and tag 2 uses code 534.
        logEntryDescriptor
                .add(533, 1, 0L)
                .add(534, 2, null)
                .add(540, 3, null)
                .add(533, 4, null)
                .add(540, 5, null)
                .add(533, 6, null)
        ;
        idReferenceDescriptor
                .add(277, 1, null)
                .add(539, 2, idDescriptor)
        ;
        // Tags 1 and 2 default to 0L. Tag 7 nests precisePoint and tag 8 nests viewport.
        placementDescriptor
                .add(533, 1, 0L)
                .add(533, 2, 0L)
                .add(540, 3, null)
                .add(1052, 4, null)
                .add(540, 5, null)
                .add(540, 6, null)
                .add(539, 7, precisePointDescriptor)
                .add(539, 8, viewportDescriptor)
        ;
        // Tag 1 defaults to 0L, followed by three code-540 fields.
        textTripleDescriptor
                .add(533, 1, 0L)
                .add(540, 2, null)
                .add(540, 3, null)
                .add(540, 4, null)
        ;
        // Tag 1 is code 283 with null rather than a nested spec. Tag 5 is code 277 defaulting to
        // 10L.
        pagedRequestDescriptor
                .add(283, 1, null)
                .add(277, 2, null)
                .add(277, 3, null)
                .add(540, 4, null)
                .add(277, 5, 10L)
        ;
        // Tag 2 nests id under 283. Tags 3 and 4 are codes 539 and 1051 with null.
        idBatchDescriptor
                .add(277, 1, null)
                .add(283, 2, idDescriptor)
                .add(539, 3, null)
                .add(1051, 4, null)
        ;
        // Tag 2 is code 1051 with null. keyedListGroupDescriptor nests this spec at tag 4.
        keyedListDescriptor
                .add(284, 1, null)
                .add(1051, 2, null)
        ;
        // Has no tag 1. Tag 3 defaults to 1L.
        keyedListGroupDescriptor
                .add(540, 2, null)
                .add(533, 3, 1L)
                .add(1051, 4, keyedListDescriptor)
        ;
        // A single code-281 field. chunkListDescriptor nests it at tag 2 and phoneNumberDescriptor
        // at tag 4.
        chunkDescriptor
                .add(281, 1, null)
        ;
        chunkListDescriptor
                .add(277, 1, null)
                .add(1051, 2, chunkDescriptor)
        ;
        // Nests shape at 5 and layer at 6 after four plain fields. shapeLayerRef and
        // shapeLayerEntry nest this spec.
        shapeLayerDescriptor
                .add(284, 1, null)
                .add(536, 2, null)
                .add(540, 3, null)
                .add(540, 4, null)
                .add(539, 5, shapeDescriptor)
                .add(539, 6, layerDescriptor)
        ;
        // Every field sits in one of three code-282 groups, the only uses of 282 here.
        // "DATA_PROPERTIES" at 1 holds tags 2 to 17, with 17 added after 3.
        // "PROJECTION_PROPERTIES" at 33 holds 34 to 41. "ANNOTATION_PROPERTIES" at 49 holds 50, 51
        // and a further code-1050 group at 52 that holds 53 to 57. Most fields carry defaults, for
        // example tags 6 and 7 both 512L and tag 9 4L. tilesDescriptor nests this spec at tag 3.
        dataPropertiesDescriptor
                .add(282, 1, new FieldSpec("DATA_PROPERTIES")
                                .add(536, 2, ProtoMessage.TYPE_INT32)
                                .add(533, 3, 0L)
                                .add(533, 17, 2000L)
                                .add(277, 4, null)
                                .add(277, 5, null)
                                .add(533, 6, 512L)
                                .add(533, 7, 512L)
                                .add(284, 8, null)
                                .add(533, 9, 4L)
                                .add(283, 10, pointDescriptor)
                                .add(540, 11, "")
                                .add(540, 12, "")
                                .add(540, 13, "")
                                .add(277, 14, null)
                                .add(277, 15, null)
                                .add(533, 16, 1L)
                )
                .add(282, 33, new FieldSpec("PROJECTION_PROPERTIES")
                                .add(533, 34, 0L)
                                .add(533, 35, 0L)
                                .add(533, 36, 0L)
                                .add(533, 37, 0L)
                                .add(533, 38, 3L)
                                .add(533, 39, 80000000L)
                                .add(533, 40, -90000000L)
                                .add(533, 41, 90000000L)
                )
                .add(282, 49, new FieldSpec("ANNOTATION_PROPERTIES")
                                .add(533, 50, 450000L)
                                .add(533, 51, 500000L)
                                .add(1050, 52, new FieldSpec("ANNOTATION_PROPERTIES_LINK")
                                                .add(533, 53, 0L)
                                                .add(284, 54, null)
                                                .add(533, 55, -2130839438L)
                                                .add(540, 56, "")
                                                .add(540, 57, "")
                                )
                );
        // The top-level tags are 1, 2, 17, 33 and 49 to 53, and tag 52, defaulting to -1L, is
        // added third. "METADATA" at 17 holds 18. "TILES" at 33 holds 34 to 37, with a nested
        // "TILES_INDEX" group at 37 holding 39 and 40, so 38 is unused. "THUMBNAIL" at 53 holds 54
        // and 55.
        tileSetDescriptor
                .add(540, 1, null)
                .add(539, 2, pointDescriptor)
                .add(533, 52, -1L)
                .add(538, 17, new FieldSpec("METADATA")
                    .add(536, 18, ProtoMessage.TYPE_INT32)
                )
                .add(538, 33, new FieldSpec("TILES")
                        .add(283, 34, coordinateDescriptor)
                        .add(277, 35, null)
                        .add(277, 36, null)
                        .add(1050, 37, new FieldSpec("TILES_INDEX")
                                .add(277, 39, null)
                                .add(277, 40, null)
                        )
                )
                .add(538, 53, new FieldSpec("THUMBNAIL")
                                .add(277, 54, null)
                                .add(277, 55, null)
                )
                .add(536, 49, null)
                .add(536, 50, ProtoMessage.TYPE_INT32)
                .add(536, 51, ProtoMessage.TYPE_INT32)
        ;
        // Uses the group names "TILES" and "THUMBNAIL" as tileSetDescriptor does, but with other
        // numbers. Here TILES at 17 holds 19 to 22, and TILES_TILE at 22 holds 23 to 25; THUMBNAIL
        // at 35 holds 36 to 38. These groups are independent specs. "NAVIGATION_IMAGE" at 68 holds
        // 69 to 71. Tags 33 and 34 are top-level fields added last.
        tilesDescriptor
                .add(540, 2, null)
                .add(539, 3, dataPropertiesDescriptor)
                .add(538, 17, new FieldSpec("TILES")
                        .add(277, 19, null)
                        .add(277, 20, null)
                        .add(277, 21, null)
                        .add(1050, 22, new FieldSpec("TILES_TILE")
                                        .add(277, 23, null)
                                        .add(277, 24, null)
                                        .add(281, 25, null)
                        )
                )
                .add(538, 35, new FieldSpec("THUMBNAIL")
                                .add(277, 36, null)
                                .add(277, 37, null)
                                .add(281, 38, null)
                )
                .add(538, 68, new FieldSpec("NAVIGATION_IMAGE")
                                .add(277, 69, null)
                                .add(277, 70, null)
                                .add(281, 71, null)
                )
                .add(540, 33, null)
                .add(536, 34, ProtoMessage.TYPE_INT32)
        ;
        // Tag 1 nests answerDescriptor under 283. The "REQUEST_BODY" group at 2 holds tags 3 to
        // 10, with point at 4 and 0L defaults on 9 and 10.
        requestBodyDescriptor
                .add(283, 1, answerDescriptor)
                .add(538, 2, new FieldSpec("REQUEST_BODY")
                    .add(284, 3, null)
                    .add(283, 4, pointDescriptor)
                    .add(277, 5, null)
                    .add(284, 6, null)
                    .add(284, 7, null)
                    .add(284, 8, null)
                    .add(533, 9, 0L)
                    .add(533, 10, 0L)
                )
        ;
        // Tag 2 nests questionDescriptor, the counterpart of answerDescriptor in requestBody. The
        // "RESPONSE_BODY" group holds only tag 4.
        responseBodyDescriptor
                .add(536, 1, ProtoMessage.TYPE_INT32)
                .add(539, 2, questionDescriptor)
                .add(538, 3, new FieldSpec("RESPONSE_BODY")
                    .add(277, 4, null)
                )
        ;
        // Its only field is the "PANORAMA_VISITED" group, which nests point under 283 at tag 3.
        panoramaVisitedDescriptor
                .add(1050, 1, new FieldSpec("PANORAMA_VISITED")
                                .add(284, 2, null)
                                .add(283, 3, pointDescriptor)
                )
        ;
        // Tag 3 defaults to 0L, and tag 4 is code 536 with TYPE_INT32.
        optionEntryDescriptor
                .add(284, 1, null)
                .add(540, 2, null)
                .add(533, 3, 0L)
                .add(536, 4, ProtoMessage.TYPE_INT32)
                .add(533, 5, null)
                .add(533, 6, null)
        ;
        // Passes optionEntry under 1051 at tag 2. Tag 3 carries a string default.
        optionGroupDescriptor
                .add(540, 1, null)
                .add(1051, 2, optionEntryDescriptor)
                .add(540, 3, "")
        ;
        // Nests viewport at 2 and precisePoint at 3 between plain fields.
        viewportKeyDescriptor
                .add(284, 1, null)
                .add(539, 2, viewportDescriptor)
                .add(539, 3, precisePointDescriptor)
                .add(533, 4, null)
        ;
        // A code-284 field, then optionGroup under 1051.
        optionGroupListDescriptor
                .add(284, 1, null)
                .add(1051, 2, optionGroupDescriptor)
        ;
        // Passes pathDescriptor, filled next, which in turn passes pathPointDescriptor, filled
        // after that.
        pathListDescriptor
                .add(1051, 1, pathDescriptor)
        ;
        pathDescriptor
                .add(1051, 1, pathPointDescriptor)
                .add(533, 2, null)
                .add(533, 3, null)
        ;
        // Same two code-289 fields as precisePointDescriptor, plus a code-277 tag 3.
        pathPointDescriptor
                .add(289, 1, null)
                .add(289, 2, null)
                .add(277, 3, null)
        ;
        // A single code-284 field. tokenDescriptor has the same layout as a separate object.
        keyDescriptor
                .add(284, 1, null)
        ;
        resultHolderDescriptor
                .add(539, 1, resultDescriptor)
        ;
        // One code-533 field defaulting to 0L.
        counterDescriptor
                .add(533, 1, 0L)
        ;
        // Tag 4 passes historyItemDescriptor, filled in the next statement.
        itemHistoryDescriptor
                .add(277, 1, null)
                .add(539, 2, idDescriptor)
                .add(539, 3, itemExtraDescriptor)
                .add(1051, 4, historyItemDescriptor)
        ;
        // Tag 6 is absent. Tag 8 defaults to 0L, and tag 9 is code 536 with TYPE_INT32.
        historyItemDescriptor
                .add(284, 1, null)
                .add(284, 2, null)
                .add(540, 3, null)
                .add(531, 4, null)
                .add(531, 5, null)
                .add(540, 7, null)
                .add(533, 8, 0L)
                .add(536, 9, ProtoMessage.TYPE_INT32)
        ;
        // Tag 3 nests layerHolderDescriptor, filled next, which nests layerDescriptor.
        layerRefDescriptor
                .add(284, 1, null)
                .add(533, 2, null)
                .add(539, 3, layerHolderDescriptor)
        ;
        layerHolderDescriptor
                .add(539, 1, layerDescriptor)
        ;
        // Both tags use code 283, with shapeLayer at 1 and layerRef at 2.
        shapeLayerRefDescriptor
                .add(283, 1, shapeLayerDescriptor)
                .add(283, 2, layerRefDescriptor)
        ;
        layerRefListDescriptor
                .add(1051, 1, layerRefDescriptor)
        ;
        tokenDescriptor
                .add(284, 1, null)
        ;
        // Tag 1 nests layerRefList under 283. Tag 2 is code 280 with TYPE_STRING, and tag 3 passes
        // token under 1051.
        layerRefBatchDescriptor
                .add(283, 1, layerRefListDescriptor)
                .add(280, 2, ProtoMessage.TYPE_STRING)
                .add(1051, 3, tokenDescriptor)
        ;
        // Tag 3 is added before tag 2. Tag 3 nests keyedNumberDescriptor, which is filled further
        // down.
        shapeLayerEntryDescriptor
                .add(539, 1, shapeLayerDescriptor)
                .add(539, 3, keyedNumberDescriptor)
                .add(284, 2, null)
        ;
        // Tag 2 uses code 535 without a default. Tag 3 nests shapeLayerEntry under 283.
        namedShapeLayerDescriptor
                .add(540, 1, null)
                .add(535, 2, null)
                .add(283, 3, shapeLayerEntryDescriptor)
        ;
        // Tag 2 nests numberedLabelDescriptor, filled below.
        keyedLabelDescriptor
                .add(284, 1, null)
                .add(539, 2, numberedLabelDescriptor)
        ;
        labeledShapeLayerDescriptor
                .add(539, 1, keyedLabelDescriptor)
                .add(539, 2, shapeLayerEntryDescriptor)
        ;
        // Tag 2 uses code 532, which appears elsewhere only in labeledLayerGroupDescriptor.
        shapeLayerGroupDescriptor
                .add(277, 1, null)
                .add(532, 2, null)
                .add(1051, 3, namedShapeLayerDescriptor)
        ;
        shapeLayerGroupListDescriptor
                .add(1051, 1, shapeLayerGroupDescriptor)
        ;
        // Shares its first two tags and codes with shapeLayerGroupDescriptor. It then adds a
        // TYPE_INT32 field, labeledShapeLayer under 1051 and numberedLabel at 5.
        labeledLayerGroupDescriptor
                .add(277, 1, null)
                .add(532, 2, null)
                .add(536, 3, ProtoMessage.TYPE_INT32)
                .add(1051, 4, labeledShapeLayerDescriptor)
                .add(539, 5, numberedLabelDescriptor)
        ;
        labeledLayerGroupListDescriptor
                .add(1051, 1, labeledLayerGroupDescriptor)
        ;
        // A code-277 field and a code-540 field. keyedLabel and labeledLayerGroup nest it.
        numberedLabelDescriptor
                .add(277, 1, null)
                .add(540, 2, null)
        ;
        // Codes 284 and 277. shapeLayerEntryDescriptor nests it at tag 3.
        keyedNumberDescriptor
                .add(284, 1, null)
                .add(277, 2, null)
        ;
        // A code-277 field, then shapeLayerEntry under 1051.
        shapeLayerEntryListDescriptor
                .add(277, 1, null)
                .add(1051, 2, shapeLayerEntryDescriptor)
        ;
        entryListBatchDescriptor
                .add(1051, 1, shapeLayerEntryListDescriptor)
        ;
        // Tag 2 nests shapeLayerGroupList after a plain code-533 field.
        versionedLayerGroupsDescriptor
                .add(533, 1, null)
                .add(539, 2, shapeLayerGroupListDescriptor)
        ;
        resultFlagDescriptor
                .add(536, 1, null)
        ;
        // Its three code-539 fields join the specs just above. Tag 1 is resultFlag. Tag 2 is
        // entryListBatch, which leads through shapeLayerEntryList and shapeLayerEntry to
        // shapeLayer, and so to shape and layer. Tag 3 is versionedLayerGroups, which leads
        // through shapeLayerGroupList to namedShapeLayer.
        rootDescriptor
                .add(539, 1, resultFlagDescriptor)
                .add(539, 2, entryListBatchDescriptor)
                .add(539, 3, versionedLayerGroupsDescriptor)
        ;
        // Tags start at 2: the name, the time, the chunkDescriptor payload, the number and the
        // verified flag.
        phoneNumberDescriptor
                .add(540, 2, null)
                .add(531, 3, null)
                .add(539, 4, chunkDescriptor)
                .add(540, 5, null)
                .add(536, 6, null)
        ;
    }
}
