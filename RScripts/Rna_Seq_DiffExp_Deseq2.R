# Differential expression of RNA-seq counts between two sample labels with DESeq2.
# Reads, in the working directory:
#   rnaSeqParameters.txt: annotation file, FDR threshold, label column, first label, second label,
#     correction (0 none, 1 FDR), strings marking annotation columns to ignore (space separated)
#   rnaSeqInputFile.txt: tab-delimited counts, an id column then one column a sample
# Writes rnaSeqOutputFile.txt: id, log2FoldChange (second label over first), pvalue, padj, one line
# a gene whose padj is within the threshold.
args <- commandArgs(trailingOnly = TRUE)
autoInstall <- length(args) > 0 && args[1] == "true"
if (!requireNamespace("DESeq2", quietly = TRUE)) {
	if (!autoInstall) stop("The R package DESeq2 is not installed")
	if (!requireNamespace("BiocManager", quietly = TRUE)) install.packages("BiocManager", repos = "https://cloud.r-project.org")
	BiocManager::install("DESeq2", ask = FALSE)
}
suppressMessages(library(DESeq2))

params <- readLines("rnaSeqParameters.txt")
fdr <- as.numeric(params[2])
labelCol <- params[3]
first <- params[4]
second <- params[5]
correction <- as.integer(params[6])
forbidden <- if (length(params) < 7) character(0) else strsplit(params[7], " ", fixed = TRUE)[[1]]

annot <- read.table(params[1], header = TRUE, sep = "", colClasses = "character", check.names = FALSE)
ignored <- sapply(names(annot), function(n) any(sapply(forbidden, grepl, n, fixed = TRUE)))
ignored[1] <- FALSE
annot <- annot[, !ignored, drop = FALSE]
if (!(labelCol %in% names(annot))) stop("No column ", labelCol, " in ", params[1])

counts <- read.delim("rnaSeqInputFile.txt", row.names = 1, check.names = FALSE)
use <- annot[[1]] %in% colnames(counts) & annot[[labelCol]] %in% c(first, second)
samples <- data.frame(label = factor(annot[[labelCol]][use], levels = c(first, second)),
	row.names = annot[[1]][use])
counts <- round(as.matrix(counts[, rownames(samples), drop = FALSE]))

dds <- DESeqDataSetFromMatrix(counts, samples, ~ label)
dds <- DESeq(dds, quiet = TRUE)
res <- results(dds, contrast = c("label", second, first),
	pAdjustMethod = if (correction == 1) "BH" else "none")
res <- res[!is.na(res$log2FoldChange), ]
res$pvalue[is.na(res$pvalue)] <- 1
res$padj[is.na(res$padj)] <- 1
out <- data.frame(id = rownames(res), log2FoldChange = res$log2FoldChange, pvalue = res$pvalue,
	padj = res$padj)
write.table(out[out$padj <= fdr, ], "rnaSeqOutputFile.txt", sep = "\t", quote = FALSE, row.names = FALSE)
